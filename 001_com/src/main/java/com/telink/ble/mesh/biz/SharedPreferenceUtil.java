/*
 * Static helpers over one private SharedPreferences file named "mesh_hotel", reached through the
 * application singleton, so they work only after TelinkMeshApplication.onCreate. A missing string
 * reads as null and a missing boolean as the given default. Writes use apply, which stores the
 * change in memory at once and writes it to disk later.
 */
package com.telink.ble.mesh.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.telink.ble.mesh.TelinkMeshApplication;

/**
 * 应用的本地存储（用户名、密码、服务器类型、token 等）
 */
public class SharedPreferenceUtil {
    private static final String NAME = "mesh_hotel";

    private static SharedPreferences getSp() {
        return TelinkMeshApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getSp().getString(key, null);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getSp().getBoolean(key, def);
    }

    public static void set(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public static void set(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }
}
