// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.entity;

/** A device to provision at a unicast address; after success it carries the device key. */
public class ProvisioningDevice {
    private final byte[] deviceUUID;
    private final int unicastAddress;
    private byte[] deviceKey;

    public ProvisioningDevice(byte[] deviceUUID, int unicastAddress) {
        this.deviceUUID = deviceUUID;
        this.unicastAddress = unicastAddress;
    }

    public byte[] getDeviceUUID() {
        return deviceUUID;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }

    public byte[] getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(byte[] deviceKey) {
        this.deviceKey = deviceKey;
    }
}
