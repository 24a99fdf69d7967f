/*
 * Plain data holder for one room: its id, room and floor numbers, the room's mesh net and app keys
 * as hex strings, a map of ConfigInfo by integer key, and its NodeInfo devices.
 * TelinkMeshApplication.addRoomMesh copies the keys into MeshInfo. DeviceProvisionActivity appends
 * each bound node to devices.
 */
package com.telink.ble.mesh.biz;

import com.telink.ble.mesh.model.ConfigInfo;
import com.telink.ble.mesh.model.NodeInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 房间信息：房间的 mesh 密钥、终端配置和设备
 */
public class RoomInfo {
    private int id;
    private String roomNo;
    private String floorNo;
    private String netKey;
    private String appKey;
    /**
     * Created when the object is built and has no setter, so callers fill the returned map in
     * place.
     */
    private Map<Integer, ConfigInfo> confMap = new HashMap<>();
    /**
     * Null until setDevices is called. DeviceProvisionActivity creates and sets the list when it
     * binds the first device.
     */
    private List<NodeInfo> devices;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getFloorNo() {
        return floorNo;
    }

    public void setFloorNo(String floorNo) {
        this.floorNo = floorNo;
    }

    public String getNetKey() {
        return netKey;
    }

    public void setNetKey(String netKey) {
        this.netKey = netKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Map<Integer, ConfigInfo> getConfMap() {
        return confMap;
    }

    public List<NodeInfo> getDevices() {
        return devices;
    }

    public void setDevices(List<NodeInfo> devices) {
        this.devices = devices;
    }

    @Override
    public String toString() {
        // Leaves out the keys and confMap.
        return "RoomInfo{id=" + id + ", roomNo='" + roomNo + "', floorNo='" + floorNo + "', devices=" + devices + '}';
    }
}
