// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.foundation.parameter;

/** Connects to any node of the set-up network. */
public class AutoConnectParameters {
}
