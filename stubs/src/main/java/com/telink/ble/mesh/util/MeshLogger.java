// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.util;

import android.util.Log;

public class MeshLogger {
    public static void log(String msg) {
        Log.d("TelinkMesh", msg);
    }
}
