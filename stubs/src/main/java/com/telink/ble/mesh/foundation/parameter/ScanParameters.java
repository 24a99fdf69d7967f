// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.foundation.parameter;

/** Scans for unprovisioned devices. */
public class ScanParameters {
}
