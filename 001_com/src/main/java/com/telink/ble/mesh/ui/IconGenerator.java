/*
 * Maps a low-power flag and an on/off state to one of six drawable IDs. The same choice is made
 * for both device shapes: the on constant first, then the off constant, and any other value gives
 * the offline icon.
 */
package com.telink.ble.mesh.ui;

import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.model.NodeInfo;

/**
 * 设备状态图标：普通设备为圆形，低功耗设备为方形；绿色开，灰色关，红色离线
 */
public class IconGenerator {

    /**
     * @param lowPower 1 低功耗设备，其他为普通设备
     * @param onOff    1 开，0 关，其他（-1）离线
     */
    public static int getIcon(int lowPower, int onOff) {
        if (lowPower == 1) {
            return onOff == NodeInfo.ON_OFF_STATE_ON ? R.drawable.ic_lpn_on : onOff == NodeInfo.ON_OFF_STATE_OFF ? R.drawable.ic_lpn_off : R.drawable.ic_lpn_offline;
        }
        return onOff == NodeInfo.ON_OFF_STATE_ON ? R.drawable.ic_node_on : onOff == NodeInfo.ON_OFF_STATE_OFF ? R.drawable.ic_node_off : R.drawable.ic_node_offline;
    }
}
