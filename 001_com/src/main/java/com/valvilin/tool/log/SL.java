/*
 * A debug-only logger that writes each message to Android's Log under the tag tag_sl. Each message
 * is prefixed with the caller's stack frame, with its package name removed. Setting sIsDebug to
 * false silences all three methods.
 */
package com.valvilin.tool.log;

import android.util.Log;

public class SL {

    private static final String TAG = "tag_sl";
    public static boolean sIsDebug = true;// 默认true

    public static void v(Object msg) {
        if (!sIsDebug) {
            return;
        }
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        // Index 3 is taken as the direct caller of v, i or e, one frame shallower than LogUtil's
        // index 4 because no helper sits in between. These methods must be called directly for
        // this to hold.
        StackTraceElement ste = stackTraces[3];
        String className = ste.getClassName();
        String pkgName = getPkgName(className);
        String trace = ste.toString().replace(pkgName + ".", "");
        Log.v(TAG, trace + ": " + msg);
    }

    public static void i(Object msg) {
        if (!sIsDebug) {
            return;
        }
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        StackTraceElement ste = stackTraces[3];
        String className = ste.getClassName();
        String pkgName = getPkgName(className);
        String trace = ste.toString().replace(pkgName + ".", "");
        Log.i(TAG, trace + ": " + msg);
    }

    public static void e(Object msg) {
        if (!sIsDebug) {
            return;
        }
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        StackTraceElement ste = stackTraces[3];
        String className = ste.getClassName();
        String pkgName = getPkgName(className);
        String trace = ste.toString().replace(pkgName + ".", "");
        Log.e(TAG, trace + ": " + msg);
    }

    /**
     * For example, com.a.b.Foo$1 gives com.a.b, so a frame printed as
     * com.a.b.Foo$1.run(Foo.java:10) is logged as Foo$1.run(Foo.java:10).
     */
    private static String getPkgName(String className) {
        // 去掉内部类后缀($...)，再取最后一个"."之前的包名
        if (className.contains("$")) {
            className = className.substring(0, className.indexOf("$"));
        }
        return className.substring(0, className.lastIndexOf("."));
    }
}
