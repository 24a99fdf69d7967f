// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.entity;

import java.io.Serializable;

/** A node's composition data; only its features field is kept. */
public class CompositionData implements Serializable {
    /** Features bits of the mesh specification: relay 0x1, proxy 0x2, friend 0x4, low power 0x8. */
    public int features;

    public boolean lowPowerSupport() {
        return (features & 0x8) != 0;
    }
}
