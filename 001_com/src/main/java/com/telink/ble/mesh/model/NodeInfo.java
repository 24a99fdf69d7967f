/*
 * Serializable record of one mesh node, stored in MeshInfo.nodes and in RoomInfo device lists. It
 * holds the node's UUID, mesh address, device key, bind and upload flags, and the status text
 * shown in lists. The on/off state starts at OFFLINE (-1) and is updated by the application from
 * OnOff status notifications. getOnOffDesc maps 1 to ON, 0 to OFF, and any other value to OFFLINE.
 */
package com.telink.ble.mesh.model;

import com.telink.ble.mesh.entity.CompositionData;

import java.io.Serializable;

/**
 * mesh 网络中的一个设备节点
 */
public class NodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int ON_OFF_STATE_ON = 1;
    public static final int ON_OFF_STATE_OFF = 0;
    public static final int ON_OFF_STATE_OFFLINE = -1;

    /** 房间内的设备编号（云端的 id） */
    public String index;
    /** 界面显示的编号（index 的十六进制） */
    public String showIndex;
    public byte[] deviceUUID;
    public int meshAddress;
    public String macAddress;
    public byte[] deviceKey;
    public boolean hasBind = false;
    public boolean hasUpload = false;
    public String cmdStatus;
    public int lum = 0;
    public int temp = 0;
    public CompositionData compositionData;

    /**
     * Any value other than -1 counts as online in MeshInfo.getOnlineCountInAll.
     */
    private int onOff = ON_OFF_STATE_OFFLINE;

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public String getOnOffDesc() {
        if (onOff == ON_OFF_STATE_ON) {
            return "ON";
        } else if (onOff == ON_OFF_STATE_OFF) {
            return "OFF";
        }
        return "OFFLINE";
    }
}
