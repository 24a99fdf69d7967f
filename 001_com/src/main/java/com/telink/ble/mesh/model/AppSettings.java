package com.telink.ble.mesh.model;

/**
 * ONLINE_STATUS_ENABLE can be changed at runtime, but DRAFT_FEATURES_ENABLE is a compile-time
 * constant.
 */
public abstract class AppSettings {

    /**
     * control whether online status features  are enabled
     */
    public static boolean ONLINE_STATUS_ENABLE = false;

    /**
     * control if draft features are enabled
     */
    public static final boolean DRAFT_FEATURES_ENABLE = false;

}
