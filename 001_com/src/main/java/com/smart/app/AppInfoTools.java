/*
 * Looks up installed packages through the PackageManager. Both the installed check and the version
 * lookup go through getApkPackageInfo, which turns NameNotFoundException into null.
 */
package com.smart.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 已安装应用的信息
 */
public class AppInfoTools {

    private AppInfoTools() {
    }

    /**
     * @return 包名对应的PackageInfo，未安装时为null
     */
    public static PackageInfo getApkPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 request only the basic package fields, such as versionName, with no
            // activities or signatures.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        return getApkPackageInfo(context, packageName) != null;
    }

    /**
     * @return versionName，未安装时为""
     */
    public static String getApkVersion(Context context, String packageName) {
        PackageInfo info = getApkPackageInfo(context, packageName);
        return info == null ? "" : info.versionName;
    }
}
