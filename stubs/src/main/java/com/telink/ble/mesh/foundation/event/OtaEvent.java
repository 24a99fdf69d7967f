// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class OtaEvent extends Event<String> {
    public static final String EVENT_TYPE_OTA_PROGRESS = "com.telink.ble.mesh.EVENT_TYPE_OTA_PROGRESS";
    public static final String EVENT_TYPE_OTA_SUCCESS = "com.telink.ble.mesh.EVENT_TYPE_OTA_SUCCESS";
    public static final String EVENT_TYPE_OTA_FAIL = "com.telink.ble.mesh.EVENT_TYPE_OTA_FAIL";
    private final int progress;
    private final String desc;

    public OtaEvent(Object sender, String type, int progress, String desc) {
        super(sender, type);
        this.progress = progress;
        this.desc = desc;
    }

    /** Percent of the firmware written so far. */
    public int getProgress() {
        return progress;
    }

    public String getDesc() {
        return desc;
    }
}
