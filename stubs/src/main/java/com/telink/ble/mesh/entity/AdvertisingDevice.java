// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.entity;

/** An unprovisioned device found by a scan. */
public class AdvertisingDevice {
    public String macAddress;
    public byte[] deviceUUID;
}
