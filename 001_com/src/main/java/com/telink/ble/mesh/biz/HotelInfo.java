package com.telink.ble.mesh.biz;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Holds one hotel's data as fetched elsewhere: name, id, mesh download and code fields, whether
 * the server holds mesh info, its floors and a map from floor to rooms. Apart from getFloorList,
 * which sorts the floors numerically in place before returning them, it is plain get/set state.
 */
public class HotelInfo {
    private String hotelName;
    private String hotelId;
    private String meshDownloadUrl;
    private String crcCode;
    private String jarPath;
    private String jarCode;

    /**
     * Starts as true, so the server is taken to hold mesh info until it is set otherwise;
     * FloorActivity passes this value to initMesh.
     */
    private boolean hasServerMeshInfo = true;

    private List<String> floorList;

    /**
     * Maps each floor string to the rooms on that floor.
     */
    private Map<String, List<RoomInfo>> floor_room_map;

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public boolean isHasServerMeshInfo() {
        return hasServerMeshInfo;
    }

    public void setHasServerMeshInfo(boolean hasServerMeshInfo) {
        this.hasServerMeshInfo = hasServerMeshInfo;
    }

    /**
     * Sorts the stored list itself on every call, so anyone holding that list sees the new order.
     * A null or empty list is returned unchanged, null included.
     */
    public List<String> getFloorList() {
        if (floorList != null && floorList.size() > 0) {
            // Floors compare as integers, so "2" comes before "10". A string that does not parse
            // counts as 0, so ["10", "2", "B"] becomes ["B", "2", "10"]. Collections.sort is
            // stable, so equal values keep their relative order.
            Collections.sort(floorList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    Integer int1 = 0;
                    try {
                        int1 = Integer.valueOf(o1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Integer int2 = 0;
                    try {
                        int2 = Integer.valueOf(o2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return int1.compareTo(int2);
                }
            });
        }
        return floorList;
    }

    public void setFloorList(List<String> floorList) {
        this.floorList = floorList;
    }

    public Map<String, List<RoomInfo>> getFloor_room_map() {
        return floor_room_map;
    }

    public void setFloor_room_map(Map<String, List<RoomInfo>> floor_room_map) {
        this.floor_room_map = floor_room_map;
    }

    public String getMeshDownloadUrl() {
        return meshDownloadUrl;
    }

    public void setMeshDownloadUrl(String meshDownloadUrl) {
        this.meshDownloadUrl = meshDownloadUrl;
    }

    public String getCrcCode() {
        return crcCode;
    }

    public void setCrcCode(String crcCode) {
        this.crcCode = crcCode;
    }

    public String getJarPath() {
        return jarPath;
    }

    public void setJarPath(String jarPath) {
        this.jarPath = jarPath;
    }

    public String getJarCode() {
        return jarCode;
    }

    public void setJarCode(String jarCode) {
        this.jarCode = jarCode;
    }

    @Override
    public String toString() {
        return "HotelInfo{" +
                "hotelName='" + hotelName + '\'' +
                ", hotelId='" + hotelId + '\'' +
                ", meshDownloadUrl='" + meshDownloadUrl + '\'' +
                ", hasServerMeshInfo=" + hasServerMeshInfo +
                ", floorList=" + floorList +
                ", jarPath='" + jarPath + '\'' +
                ", jarCode='" + jarCode + '\'' +
                ", floor_room_map=" + floor_room_map +
                '}';
    }
}
