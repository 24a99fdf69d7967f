/*
 * Thin wrapper that forwards info-level messages unchanged to android.util.Log.i.
 */
package com.valvilin.tool.log;

import android.util.Log;

/**
 * 调试日志，输出到logcat
 */
public class DebugUtil {

    private DebugUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
