package com.lzui.device.aidl;

// 设备信息服务（action com.lzui.idevice.impl）提供的接口
interface IDevice {
    String getSn();
    String getApprresult();
    String getBoardName();
    String getGDID();
    String getIC();
    String getMac();
    String getWifiMac();
    String getModel();
    String getOsVersion();
    String getReserved();
    String getSoftwareVersion();
}
