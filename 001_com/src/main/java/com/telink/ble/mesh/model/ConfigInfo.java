/*
 * Mutable holder for two string values, conf and ver, each read and written through its own getter
 * and setter; both start null.
 */
package com.telink.ble.mesh.model;

public class ConfigInfo {
    private String conf;
    private String ver;

    public String getConf() {
        return conf;
    }

    public void setConf(String conf) {
        this.conf = conf;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
