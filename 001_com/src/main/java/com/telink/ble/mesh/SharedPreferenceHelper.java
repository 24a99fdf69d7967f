/*
 * Reads one flag from the private preferences file named by DEFAULT_NAME. isDleEnable gives false
 * when the key was never written.
 */
package com.telink.ble.mesh;

import android.content.Context;

/**
 * mesh 相关的本地设置
 */
public class SharedPreferenceHelper {
    private static final String DEFAULT_NAME = "telink_shared";
    private static final String KEY_DLE_ENABLE = "com.telink.bluetooth.light.KEY_DLE_ENABLE";

    public static boolean isDleEnable(Context context) {
        return context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE).getBoolean(KEY_DLE_ENABLE, false);
    }
}
