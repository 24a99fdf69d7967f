// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.foundation;

/** Receives every event the SDK raises; given to {@link MeshService#init}. */
public interface EventHandler {
    void onEventHandle(Event<String> event);
}
