// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.core;

public class MeshUtils {
    /** 2000-01-01T00:00:00Z in Unix seconds: the epoch of mesh TAI time. */
    private static final long TAI_EPOCH = 946684800L;

    /** Seconds since 2000-01-01T00:00:00Z (leap-second offset left out). */
    public static long getTaiTime() {
        return System.currentTimeMillis() / 1000 - TAI_EPOCH;
    }
}
