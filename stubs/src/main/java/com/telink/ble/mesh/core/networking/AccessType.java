// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.core.networking;

/** Which key a message is encrypted with: an app key. */
public enum AccessType {
    APPLICATION
}
