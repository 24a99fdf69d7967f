/*
 * Wraps the hotel back-end's HTTP API for the mesh app: each method posts a request through
 * HttpUtil, parses the JSON reply and either returns a value or updates shared static state. That
 * state is the access token taken from login and the cached hotel in mHotelInfo, which in turn
 * holds the floor list, a map from floor to rooms, and per-room keys, configs and devices. Calls
 * depend on order: login supplies the token, getHotelList fills mHotelInfo, and most room and mesh
 * calls do nothing or return null until that cache exists. Failures are never thrown to callers:
 * empty replies and parse errors are printed and leave each method's default result.
 */
package com.telink.ble.mesh.biz;

import android.text.TextUtils;
import android.util.Log;

import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CommonUtil;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.model.ConfigInfo;
import com.telink.ble.mesh.model.MeshInfo;
import com.telink.ble.mesh.model.NodeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.web.multipart.MultipartFile;

public class InterfaceBiz {
    /**
     * Access token from the last successful login; uploadMeshInfo sends it as a Bearer
     * Authorization header, and a failed login leaves the previous value in place.
     */
    public static String token;
    /**
     * Cached hotel shared by the room and mesh calls below; getHotelList fetches only while it is
     * null, and resetHotelInfo clears it to force a reload.
     */
    public static HotelInfo mHotelInfo;
    private static final String TAG = "MeshDemo";

    /**
     * 登录
     */
    public static Object[] login(String uname, String pwd) {
        // The only request in this class that passes false as the third argument of
        // HttpUtil.sendPost.
        String url = "/api/v2/login";

        boolean result = false;
        String msg = "";
        // Reply pair returned to the caller: index 0 is a Boolean success flag and index 1 is the
        // server's message. An empty reply gives {false, ""}.
        Object[] res = new Object[2];
        Map<String, String> params = new HashMap<>();
        params.put("username", uname);
        params.put("passwd", pwd);
        LogUtil.i(TAG, "login username:  " + uname);
        String data = HttpUtil.sendPost(url, params, false);
        LogUtil.i(TAG, "login data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                msg = dataObj.getString("msg");
                // If "msg" is missing, getString throws before this line, so result stays false
                // even when the server reported success.
                result = dataObj.getBoolean("result");
                if (result) {
                    // The token is replaced only on success; its key is read after result, so a
                    // success reply without "accessToken" throws here but still returns true with
                    // the old token kept.
                    token = dataObj.getString("accessToken");
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        res[0] = result;
        res[1] = msg;
        LogUtil.i(TAG, "login result:  " + String.valueOf(result));
        return res;
    }

    /**
     * 用户注销
     */
    public static boolean logout() {
        String url = "/api/v3/logout";
        boolean result = false;
        // The logout request carries no body parameters.
        Map<String, String> params = null;
        String data = HttpUtil.sendPost(url, params, true);
        LogUtil.i(TAG, "logout data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                result = dataObj.getBoolean("result");
                if (result) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.i(TAG, "logout result:  " + String.valueOf(result));
        return result;
    }

    /**
     * 获取酒店列表
     */
    public static void getHotelList() {
        // Returns at once once a hotel is cached, which also skips the getHotelInfo refresh at the
        // end of this method.
        if(mHotelInfo != null) return;
        String url = "/api/v3/getHotelList";
        String data = HttpUtil.sendPost(url, null, true);
        LogUtil.i(TAG, "getHotelList data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                if (dataObj.getBoolean("result")) {
                    // Kept only when fully read, so a malformed answer leaves null for a retry.
                    HotelInfo hotelInfo = new HotelInfo();
                    // Only the first entry of the "data" array is used; any further hotels in the
                    // reply are ignored.
                    JSONObject subObj = dataObj.getJSONArray("data").getJSONObject(0);
                    hotelInfo.setHotelName(subObj.getString("hotelName"));
                    // The numeric id is kept as a String, which is the form the hotelId request
                    // parameter uses.
                    hotelInfo.setHotelId(subObj.getInt("hotelId") + "");
                    mHotelInfo = hotelInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.i(TAG, "getHotelList result:  " + mHotelInfo);
        // Runs even when the list request failed, but getHotelInfo then returns at once because
        // mHotelInfo is still null.
        getHotelInfo();
    }

    public static void resetHotelInfo() {
        mHotelInfo = null;
    }

    /**
     * 更新酒店数据
     */
    public static void getHotelInfo() {
        String url = "/api/v3/getHotelInfo";
        // Needs a cached hotel with a non-empty id, which normally comes from getHotelList.
        if (mHotelInfo == null || TextUtils.isEmpty(mHotelInfo.getHotelId())) return;
        Map<String, String> params = new HashMap<>();
        params.put("hotelId", mHotelInfo.getHotelId());
        LogUtil.i(TAG, "getHotelInfo params:  " + params);
        String data = HttpUtil.sendPost(url, params, true);
        LogUtil.i(TAG, "getHotelInfo data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                if (dataObj.getBoolean("result")) {
                    // The fields are written one at a time, so if a later key is missing, the
                    // earlier setters have already changed the cached hotel before the exception
                    // is caught.
                    mHotelInfo.setHotelName(dataObj.getJSONObject("data").getString("hotelName"));
                    mHotelInfo.setHotelId(dataObj.getJSONObject("data").getInt("hotelId") + "");
                    // A positive meshInfoId marks that the server already stores mesh data for
                    // this hotel, so 7 gives true while 0 or a negative value gives false.
                    mHotelInfo.setHasServerMeshInfo(dataObj.getJSONObject("data").getInt("meshInfoId") > 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.i(TAG, "getHotelInfo result:  " + mHotelInfo);
    }

    /**
     * 蓝牙 mac 地址是否有效
     */
    public static boolean isMacAvai(String meshAddress) {
        String url = "/api/v3/checkMeshActive";
        // Starts as true, so an empty reply or an unparsable one reports the address as valid;
        // only an explicit "result": false from the server returns false.
        boolean result = true;
        Map<String, String> params = new HashMap<>();
        params.put("meshAddress", meshAddress);
        LogUtil.i(TAG, "isMacAvai params:  " + params);

        String data = HttpUtil.sendPost(url, params, true);
        LogUtil.i(TAG, "isMacAvai data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                result = dataObj.getBoolean("result");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.i(TAG, "isMacAvai result:  " + String.valueOf(result));
        return result;
    }

    /**
     * 获取最新版本的 apk
     */
    public static String[] getLatestMeshAppVersion(String crccode) {
        // Both slots stay null unless the reply has "status" true; index 0 then holds the server's
        // crccode and index 1 the download URL.
        String[] result = new String[2];
        String url;
        if ("http://hotel.acme-cloud.example".contains("acme-cloud")) {
            url = "http://www.acme-cloud.example";
        } else {
            url = "https://support.sample-host.example";
        }
        // Re-reads the test flag from shared preferences on every call and stores it on the
        // application, so a changed preference takes effect at the next version check.
        TelinkMeshApplication.getInstance().isTest = SharedPreferenceUtil.getBoolean("isTest", false);
        LogUtil.v(TAG, "getLatestMeshAppVersion isTest: " + TelinkMeshApplication.getInstance().isTest);
        if (TelinkMeshApplication.getInstance().isTest) {
            // In test mode the request goes to the Dev endpoint; both variants send the
            // application's serial number and the caller's crccode as query parameters.
            url = url +  "/support/getLatestMeshAppVersionDev?sn=" + TelinkMeshApplication.getInstance().getSn() + "&crccode=" + crccode;
        } else {
            url = url +  "/support/getLatestMeshAppVersion?sn=" + TelinkMeshApplication.getInstance().getSn() + "&crccode=" + crccode;
        }
        LogUtil.v(TAG, "getLatestMeshAppVersion url:  " + url);
        // A plain GET to the absolute URL built above, not a POST to a relative API path like the
        // other calls.
        String data = HttpUtil.sendGetRequest(url);
        LogUtil.i(TAG, "getLatestMeshAppVersion data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                boolean asauthorize = dataObj.getBoolean("status");
                if (asauthorize) {
                    result[0] = dataObj.getString("crccode");
                    result[1] = dataObj.getString("download_url");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.i(TAG, "getLatestMeshAppVersion result[0]:  " + result[0]);
        LogUtil.i(TAG, "getLatestMeshAppVersion result[1]:  " + result[1]);
        return result;
    }


    /**
     * 获取房间列表
     */
    public static void getRoomList() {
        String url = "/api/v3/getRoomList";
        if(mHotelInfo == null || mHotelInfo.getHotelId() == null) return;
        // Skips the request when both the floor list and the floor-to-room map already hold data,
        // so it fetches only once per cached hotel unless those are cleared.
        if(CommonUtil.isNotEmpty(mHotelInfo.getFloorList()) && CommonUtil.isNotEmpty(mHotelInfo.getFloor_room_map())) return;
        Map<String, String> params = new HashMap<>();
        params.put("hotelId", mHotelInfo.getHotelId());
        LogUtil.i(TAG, "getRoomList params:  " + params);
        String data = HttpUtil.sendPost(url, params, true);
        LogUtil.i(TAG, "getRoomList data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                if (dataObj.getBoolean("result")) {
                    JSONArray roomAry = dataObj.getJSONArray("data");

                    // Existing collections are reused and only created when absent, so rooms from
                    // this reply are appended to whatever a previous call stored.
                    List<String> floorList = mHotelInfo.getFloorList();
                    Map<String, List<RoomInfo>> floor_room_map = mHotelInfo.getFloor_room_map();
                    if (floorList == null) {
                        floorList = new ArrayList<>();
                        mHotelInfo.setFloorList(floorList);
                    }
                    if (floor_room_map == null) {
                        floor_room_map = new HashMap<>();
                        mHotelInfo.setFloor_room_map(floor_room_map);
                    }

                    for (int i = 0; i < roomAry.length(); i++) {
                        JSONObject roomObj = roomAry.getJSONObject(i);
                        RoomInfo roomInfo = new RoomInfo();
                        String floorNo = roomObj.getString("floorNo");
                        int id = roomObj.getInt("id");
                        String roomNo = roomObj.getString("roomNo");
                        roomInfo.setRoomNo(roomNo);
                        roomInfo.setFloorNo(floorNo);
                        roomInfo.setId(id);

                        // The floor list keeps the order floors first appear in. For rooms (floor
                        // "3", "301"), ("3", "302"), ("5", "501") it becomes ["3", "5"], with "3"
                        // mapped to [301, 302] and "5" mapped to [501].
                        if (!floorList.contains(floorNo)) {
                            floorList.add(floorNo);
                        }
                        List<RoomInfo> roomList = floor_room_map.get(floorNo);
                        if (roomList == null) {
                            roomList = new ArrayList<>();
                            floor_room_map.put(floorNo, roomList);
                        }
                        // Whether a room is treated as a duplicate depends on RoomInfo.equals.
                        if (!roomList.contains(roomInfo)) {
                            roomList.add(roomInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.i(TAG, "getHotelInfo result:  " + mHotelInfo);
    }

    /**
     * Scans every floor of the cached map for a room number; returns null when the cache is absent
     * or empty or roomNo is empty.
     */
    private RoomInfo getRoomInfoByNo(String roomNo) {
        RoomInfo result = null;
        if (mHotelInfo != null && CommonUtil.isNotEmpty(mHotelInfo.getFloor_room_map()) && CommonUtil.isNotEmpty(roomNo)) {
            Map<String, List<RoomInfo>> floor_room_map = mHotelInfo.getFloor_room_map();
            Iterator<Map.Entry<String, List<RoomInfo>>> iterator = floor_room_map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<RoomInfo>> entry = iterator.next();
                List<RoomInfo> roomInfoList = entry.getValue();
                if (CommonUtil.isNotEmpty(roomInfoList)) {
                    for (RoomInfo roomInfo : roomInfoList) {
                        if (roomNo.equals(roomInfo.getRoomNo())) {
                            result = roomInfo;
                            // The break leaves only the inner loop, so scanning continues through
                            // later floors; if a number appears on more than one floor, the last
                            // match in HashMap order is returned.
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取房间的 mesh 数据
     */
    public static RoomInfo getRoomInfoBySn(String sn) {
        // Returns null without a request while no hotel is cached, because the result is filed
        // into that hotel's floor map.
        if (mHotelInfo == null) {
            return null;
        }
        String url = "/api/v3/getRoomInfoBySn";
        RoomInfo result = null;
        Map<String, String> params = new HashMap<>();
        params.put("sn", sn);
        LogUtil.i(TAG, "getRoomInfoBySn params:  " + params);
        String data = HttpUtil.sendPost(url, params, true);
        LogUtil.i(TAG, "getRoomInfoBySn data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                if (dataObj.getBoolean("result")) {
                    String netKey = dataObj.getJSONObject("data").getString("netkey");
                    String appKey = dataObj.getJSONObject("data").getString("appkey");
                    int id = dataObj.getJSONObject("data").getInt("id");
                    String roomNo = dataObj.getJSONObject("data").getString("roomNo");
                    String floorNo = dataObj.getJSONObject("data").getString("floorNo");
                    LogUtil.i(TAG, "id:  " + id + " ; roomNo:  " + roomNo + ";  floorNo:  " + floorNo);
                    Map<String,List<RoomInfo>> floor_room_map = mHotelInfo.getFloor_room_map();
                    if (floor_room_map == null) {
                        floor_room_map = new HashMap<>();
                        mHotelInfo.setFloor_room_map(floor_room_map);
                    }
                    // Looks the room up by floor and then by room number, so a room already loaded
                    // by getRoomList is updated in place and stays the same object held in the
                    // floor lists.
                    List<RoomInfo> roomInfoList = floor_room_map.get(floorNo);
                    if (roomInfoList != null) {
                        Iterator<RoomInfo> iterator = roomInfoList.iterator();
                        while (iterator.hasNext()) {
                            RoomInfo roomInfo = iterator.next();
                            if (roomNo.equals(roomInfo.getRoomNo())) {
                                result = roomInfo;
                                break;
                            }
                        }
                    } else {
                        roomInfoList = new ArrayList<>();
                        floor_room_map.put(floorNo, roomInfoList);
                    }

                    // An unknown room is created and added to its floor's list before its fields
                    // are filled.
                    if(result == null) {
                        result = new RoomInfo();
                        roomInfoList.add(result);
                    }
                    result.setAppKey(appKey);
                    result.setNetKey(netKey);
                    result.setId(id);
                    result.setRoomNo(roomNo);
                    result.setFloorNo(floorNo);
                    // The room is handed to the application's mesh set only when both keys are
                    // non-empty.
                    if (!TextUtils.isEmpty(netKey) && !TextUtils.isEmpty(appKey)) {
                        TelinkMeshApplication.getInstance().addRoomMesh(result);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取房间的 config 数据
     */
    public static RoomInfo getTerminalConf(RoomInfo room) {
        String url = "/api/v3/getTerminalConf";
        // The request is keyed by the room's numeric id, so the room must already carry the id
        // from getRoomList or getRoomInfoBySn.
        String roomId = room.getId() + "";
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        LogUtil.i(TAG, "getTerminalConf params:  " + params);
        String data = HttpUtil.sendPost(url, params, true);
        LogUtil.i(TAG, "getTerminalConf data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                if (dataObj.getBoolean("result")) {
                    JSONArray configArray = dataObj.getJSONArray("data");
                    for (int i = 0; i < configArray.length(); i++) {
                        ConfigInfo configInfo = new ConfigInfo();

                        // The config id is used only as the map key; it is not stored on the
                        // ConfigInfo itself.
                        int id = configArray.getJSONObject(i).getInt("id");
                        String conf = configArray.getJSONObject(i).getString("conf");
                        String ver = configArray.getJSONObject(i).getString("ver");

                        configInfo.setConf(conf);
                        configInfo.setVer(ver);

                        // An id already in the room's config map keeps its earlier entry, so a
                        // newer conf or ver sent for the same id does not replace it.
                        if (!room.getConfMap().containsKey(id)) {
                            room.getConfMap().put(id, configInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns the same room object it was given, with config entries added on success and
        // unchanged otherwise.
        return room;
    }

    public static RoomInfo getRoomInfo(RoomInfo room) {
        String url = "/api/v3/getRoomInfo";
        String roomId = room.getId() + "";
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        LogUtil.i(TAG, "getRoomInfo params:  " + params);
        String data = HttpUtil.sendPost(url, params, true);
        LogUtil.i(TAG, "getRoomInfo data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                if (dataObj.getBoolean("result")) {
                    String netKey = dataObj.getJSONObject("data").getString("netkey");
                    String appKey = dataObj.getJSONObject("data").getString("appkey");
                    Log.i(TAG, "netKey and appKey received");
                    room.setAppKey(appKey);
                    room.setNetKey(netKey);
                    // Unlike getRoomInfoBySn, this registers the room's mesh whenever the server
                    // reports success, even if a key is empty.
                    TelinkMeshApplication.getInstance().addRoomMesh(room);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return room;
    }

    public static RoomInfo getRoomInfoByRoomNo(String roomNo) {
        RoomInfo result = null;
        // Empty input or an empty or missing floor map gives null.
        if (TextUtils.isEmpty(roomNo)) {
            return null;
        }
        if (null != mHotelInfo && null != mHotelInfo.getFloor_room_map()
                && mHotelInfo.getFloor_room_map().size() != 0) {
            Iterator<Map.Entry<String, List<RoomInfo>>> iterator = mHotelInfo.getFloor_room_map()
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<RoomInfo>> entry = iterator.next();
                List<RoomInfo> roomInfoList = entry.getValue();
                for (RoomInfo roomInfo : roomInfoList) {
                    if (roomNo.equals(roomInfo.getRoomNo())) {
                        result = roomInfo;
                        // As in getRoomInfoByNo, only the inner loop stops; the outer loop
                        // continues, so a later floor's match replaces an earlier one.
                        break;
                    }
                }
            }
        } else {
            return null;
        }
        return result;
    }

    /**
     * 添加设备
     */
    public static boolean addMeshDevice(RoomInfo roomInfo, String id, String uuid, String meshAddress) {
        String url = "/api/v3/meshDeviceAdd";
        String roomId = roomInfo.getId() + "";
        boolean result = false;
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("id", id);
        params.put("uuid", uuid);
        params.put("meshAddress", meshAddress);
        LogUtil.i(TAG, "addMeshDevice params:  " + params);
        String data = HttpUtil.sendPost(url, params, true);
        LogUtil.i(TAG, "addMeshDevice data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                result = dataObj.getBoolean("result");
                if (result) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtil.i(TAG, "addMeshDevice result:  " + result);
        return result;
    }

    /**
     * Same request built from a mesh node, which also sends the MAC address; the UUID bytes are
     * sent as a hex string, the same form getMeshDeviceList and deleteMeshDevice match on.
     */
    public static boolean addMeshDevice(RoomInfo roomInfo, NodeInfo meshNode) {
        String url = "/api/v3/meshDeviceAdd";
        String roomId = roomInfo.getId() + "";
        boolean result = false;
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        // The node's index is sent as the device id, the same value getMeshDeviceList later reads
        // back into index and showIndex.
        params.put("id", meshNode.index);
        params.put("uuid", RoomInfoActivity.encodeHexString(meshNode.deviceUUID));
        params.put("meshAddress", meshNode.meshAddress + "");
        params.put("macAddress", meshNode.macAddress + "");
        LogUtil.i(TAG, "addMeshDevice params:  " + params);
        String data = HttpUtil.sendPost(url, params, true);
        LogUtil.i(TAG, "addMeshDevice data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                result = dataObj.getBoolean("result");
                if (result) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtil.i(TAG, "addMeshDevice result:  " + result);
        return result;
    }

    /**
     * 删除设备
     */
    public static boolean deleteMeshDevice(RoomInfo roomInfo, String uuid) {
        String url = "/api/v3/deleteMeshDevice";
        String roomId = roomInfo.getId() + "";
        boolean result = false;
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("uuid", uuid);
        LogUtil.i(TAG, "deleteMeshDevice params:  " + params);
        String data = HttpUtil.sendPost(url, params, true);
        LogUtil.i(TAG, "deleteMeshDevice data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                result = dataObj.getBoolean("result");
                if (result) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.i(TAG, "deleteMeshDevice result:  " + result);
        return result;
    }

    public static boolean deleteMeshDevice(RoomInfo roomInfo, NodeInfo meshNode) {
        String url = "/api/v3/deleteMeshDevice";
        String roomId = roomInfo.getId() + "";
        boolean result = false;
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        // The UUID is hex-encoded from the node's bytes, so it must match the form used when the
        // device was added.
        params.put("uuid", RoomInfoActivity.encodeHexString(meshNode.deviceUUID));
        LogUtil.i(TAG, "deleteMeshDevice params:  " + params);
        String data = HttpUtil.sendPost(url, params, true);
        LogUtil.i(TAG, "deleteMeshDevice data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                result = dataObj.getBoolean("result");
                if (result) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.i(TAG, "deleteMeshDevice result:  " + result);
        return result;
    }

    public static boolean getDownloadMeshInfo() {
        if(mHotelInfo == null) return false;
        String url = "/api/v3/getDownloadMeshInfo";
        boolean result = false;
        Map<String, String> params = new HashMap<>();
        // Asks for the current hotel's mesh data download; on success the returned URL is kept on
        // the cached hotel rather than returned.
        params.put("hotelId", mHotelInfo.getHotelId());
        LogUtil.i(TAG, "getDownloadMeshInfo params:  " + params);
        String data = HttpUtil.sendPost(url, params, true);
        LogUtil.i(TAG, "getDownloadMeshInfo data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                result = dataObj.getBoolean("result");
                if (result) {
                    result = true;
                    mHotelInfo.setMeshDownloadUrl(dataObj.getString("downloadUrl"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.i(TAG, "deleteMeshDevice result:  " + result);
        return result;
    }

    /**
     * Merges the server's device list for a room into the room's device list, using node objects
     * taken from the application's local mesh data.
     */
    public static RoomInfo getMeshDeviceList(RoomInfo room) {
        String url = "/api/v3/getMeshDeviceList";
        String roomId = room.getId() + "";
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        LogUtil.i(TAG, "getMeshDeviceList params:  " + params);
        String data = HttpUtil.sendPost(url, params, true);
        LogUtil.i(TAG, "getMeshDeviceList data:  " + data);
        if (CommonUtil.isNotEmpty(data)) {
            try {
                JSONObject dataObj = new JSONObject(data);
                if (dataObj.getBoolean("result")) {
                    JSONArray configArray = dataObj.getJSONArray("data");
                    for (int i = 0; i < configArray.length(); i++) {
                        JSONObject meshDeviceObj = configArray.getJSONObject(i);
                        String uuid = meshDeviceObj.getString("uuid");
                        String index = meshDeviceObj.getString("id");
                        // the entry must carry a meshAddress, otherwise parsing stops here
                        meshDeviceObj.getString("meshAddress");

                        // The match uses the UUID only; the index argument is passed along but
                        // does not affect the lookup.
                        NodeInfo meshNode = getDeviceFromMeshInfoByUUIDAndIndex(uuid, index);
                        // Server devices with no matching local mesh node are skipped.
                        if (meshNode != null) {
                            // These flags are set on the node object owned by the application's
                            // mesh data, so the change is also seen outside this room.
                            meshNode.hasBind = true;
                            meshNode.index = index;
                            meshNode.hasUpload = true;
                            // Shows the index in hex, so an index that CommonUtil.toInt reads as
                            // 26 is shown as "1a".
                            meshNode.showIndex = Integer.toHexString(CommonUtil.toInt(index));
                            List<NodeInfo> devices = room.getDevices();
                            if (devices == null) {
                                devices = new ArrayList<>();
                                room.setDevices(devices);
                            }
                            // Duplicates are detected by hex UUID, so calling this again for the
                            // same room adds no second copy of a node.
                            if (!isExist(meshNode, room)) {
                                devices.add(meshNode);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return room;
    }

    /**
     * Uploads a mesh data file as the multipart field "meshInfo" for the cached hotel. It needs
     * login to have set the token and mHotelInfo to be non-null, and returns the raw response
     * text.
     */
    public static String uploadMeshInfo(String path) {
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", "Bearer " + token);
        MultipartFile file = HttpPostWithFile.getMultipartFile(new File(path));
        Map<String, String> params = new HashMap<>();
        params.put("hotelId", mHotelInfo.getHotelId());
        String result = HttpPostWithFile.uploadFile(HttpUtil.url + "/api/v3/uploadMeshInfo", file, "meshInfo", header, params);
        LogUtil.i(TAG, "uploadMeshInfo result:  " + result);
        return result;
    }

    /**
     * True when the room already holds a device with the same UUID, compared as hex strings; a
     * null room or an empty device list gives false.
     */
    public static boolean isExist(NodeInfo pvDevice, RoomInfo mRoomInfo) {
        boolean isExist = false;
        if (mRoomInfo != null && mRoomInfo.getDevices() != null && mRoomInfo.getDevices().size() > 0) {
            for (NodeInfo device : mRoomInfo.getDevices()) {
                if (RoomInfoActivity.encodeHexString(device.deviceUUID).equals(RoomInfoActivity.encodeHexString(pvDevice.deviceUUID))) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Same UUID check against a plain node list; a null or empty list gives false.
     */
    public static boolean isExist(NodeInfo pvDevice, List<NodeInfo> nodeList) {
        boolean isExist = false;
        if (nodeList != null && nodeList != null && nodeList.size() > 0) {
            for (NodeInfo device : nodeList) {
                if (RoomInfoActivity.encodeHexString(device.deviceUUID).equals(RoomInfoActivity.encodeHexString(pvDevice.deviceUUID))) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Returns the first node in the application's mesh data whose hex UUID equals uuid, or null
     * when there is no mesh data, no nodes or no match.
     */
    private static NodeInfo getDeviceFromMeshInfoByUUIDAndIndex(String uuid, String index) {
        LogUtil.i(TAG, "getDeviceFromMeshInfoByUUIDAndIndex uuid:  " + uuid);
        NodeInfo result = null;
        if (TelinkMeshApplication.getInstance().getMeshInfo() != null) {
            MeshInfo mMeshInfo = TelinkMeshApplication.getInstance().getMeshInfo();
            List<NodeInfo> devices = mMeshInfo.nodes;
            if (CommonUtil.isNotEmpty(devices)) {
                for (NodeInfo node : devices) {
                    if (RoomInfoActivity.encodeHexString(node.deviceUUID).equals(uuid)) {
                        result = node;
                        break;
                    }
                }
            }
        }
        LogUtil.i(TAG, "getDeviceFromMeshInfoByUUIDAndIndex result:  " + result);
        return result;
    }
}
