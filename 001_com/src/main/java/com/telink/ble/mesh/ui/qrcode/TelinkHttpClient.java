/*
 * Declares an empty client class with no fields or methods.
 */
package com.telink.ble.mesh.ui.qrcode;

public class TelinkHttpClient {
}
