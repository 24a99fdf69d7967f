/*
 * Converts the current local time-zone offset, including any daylight saving now in effect, into
 * 15-minute units. For example, UTC+8 gives 28800000 / 900000 = 32.
 */
package com.telink.ble.mesh.model;

import java.util.TimeZone;

public class UnitConvert {

    /**
     * 本地时区偏移，单位为 15 分钟（mesh 时间消息的格式）
     */
    public static int getZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (15 * 60 * 1000);
    }
}
