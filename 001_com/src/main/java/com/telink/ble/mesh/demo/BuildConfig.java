package com.telink.ble.mesh.demo;

/**
 * 构建配置：本构建为客户端（安装人员手机）构建
 */
public final class BuildConfig {
    public static final boolean isClient = true;
}
