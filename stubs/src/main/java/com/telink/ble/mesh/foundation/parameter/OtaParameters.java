// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.foundation.parameter;

public class OtaParameters {
    private final int meshAddress;
    private final byte[] firmware;

    public OtaParameters(int meshAddress, byte[] firmware) {
        this.meshAddress = meshAddress;
        this.firmware = firmware;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public byte[] getFirmware() {
        return firmware;
    }
}
