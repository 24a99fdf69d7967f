// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.entity;

/** A provisioned node to bind an app key (by index) to. */
public class BindingDevice {
    private final int meshAddress;
    private final int appKeyIndex;

    public BindingDevice(int meshAddress, byte[] deviceUUID, int appKeyIndex) {
        this.meshAddress = meshAddress;
        this.appKeyIndex = appKeyIndex;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }
}
