// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.foundation;

public interface EventListener<T> {
    void performed(Event<T> event);
}
