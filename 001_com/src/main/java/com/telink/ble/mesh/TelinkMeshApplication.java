/*
 * Holds the process-wide application instance, the loaded MeshInfo, a cached device SN and a
 * registry of event listeners keyed by event type. initMesh either downloads and deserializes the
 * mesh info from the cloud, or creates new keys, saves them locally and uploads them. The room-key
 * setters pass through to the current MeshInfo and do nothing while it is null. Mesh SDK events
 * enter through onEventHandle, which first updates a node's on/off state from OnOff status
 * notifications and then hands the event to every listener registered for its type string.
 * getInstance returns null until onCreate has run.
 */
package com.telink.ble.mesh;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.smart.biz.manage.SnManager;
import com.telink.ble.mesh.biz.HttpUtil;
import com.telink.ble.mesh.biz.InterfaceBiz;
import com.telink.ble.mesh.biz.InterfaceUtil;
import com.telink.ble.mesh.biz.RoomInfo;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventHandler;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.model.MeshInfo;
import com.telink.ble.mesh.model.NodeInfo;
import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CommonUtil;
import com.valvilin.tool.util.DeviceInfoMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用：保存 mesh 信息，接收 mesh SDK 的事件并分发给各页面
 */
public class TelinkMeshApplication extends Application implements EventHandler {
    private static final String TAG = "MeshDemo";
    /**
     * Set in onCreate; SharedPreferenceUtil and the activities reach the application only through
     * getInstance, so they depend on this assignment.
     */
    private static TelinkMeshApplication mThis;

    /** 测试模式（插件版本从测试接口获取） */
    public boolean isTest = false;

    private MeshInfo meshInfo;
    private String sn;
    private final InterfaceUtil interfaceUtil = new InterfaceUtil();
    /**
     * Maps an event type string to its listeners. Every access is guarded by this object's
     * monitor: add and remove are synchronized methods, and onEventHandle takes a snapshot inside
     * a synchronized block.
     */
    private final Map<String, List<EventListener<String>>> eventListeners = new HashMap<>();

    public static TelinkMeshApplication getInstance() {
        return mThis;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mThis = this;
        LogUtil.init(this);
    }

    /**
     * 渠道名，打包时写在 manifest 的 CHANNEL 中
     */
    public String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the manifest has no meta-data block or no CHANNEL entry, so
            // callers must handle null as well as a failed lookup.
            return info.metaData == null ? null : info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 服务端（电视盒子）构建的渠道名以 server 结尾
     */
    public boolean isServer() {
        String channel = getChannel(this);
        // For example, a channel of "hotelserver" gives true, while a missing channel gives false.
        return channel != null && channel.endsWith("server");
    }

    public InterfaceUtil getInterfaceUtil() {
        return interfaceUtil;
    }

    /**
     * 设备 SN，需在子线程调用
     */
    public String getSn() {
        // The value is cached after the first non-empty lookup. A null or empty result is not
        // cached, so the lookup runs again on the next call.
        if (CommonUtil.isEmpty(sn)) {
            DeviceInfoMgr.DeviceInfo info = DeviceInfoMgr.getInstance().getDeviceInfo(this);
            sn = SnManager.getLocalSnInfo(this, info == null ? null : info.getSn());
        }
        return sn;
    }

    public MeshInfo getMeshInfo() {
        return meshInfo;
    }

    /**
     * 云端有 mesh 信息时下载并加载；没有时（或 forceCreate）在 createIfAbsent 下新建并上传
     */
    public void initMesh(boolean serverHasMeshInfo, boolean createIfAbsent, boolean forceCreate) {
        // Downloads only when the cloud has mesh info and no fresh mesh is forced. If the download
        // or the load fails, meshInfo keeps its previous value, which may be null.
        if (serverHasMeshInfo && !forceCreate) {
            String path = new File(getFilesDir(), MeshInfo.FILE_NAME).getAbsolutePath();
            // The download-info request must succeed before the post to the download URL, which
            // writes the file at path. MeshInfo.load then reads that same file.
            if (InterfaceBiz.getDownloadMeshInfo()
                    && HttpUtil.sendPostGetObject(InterfaceBiz.mHotelInfo.getMeshDownloadUrl(), path)) {
                MeshInfo info = MeshInfo.load(path);
                if (info != null) {
                    meshInfo = info;
                }
            }
        } else if (createIfAbsent || forceCreate) {
            MeshInfo info = MeshInfo.createNewMesh();
            // Saved locally first, because the upload sends the file at the returned path.
            String path = info.saveOrUpdate(this);
            meshInfo = info;
            InterfaceBiz.uploadMeshInfo(path);
        }
        LogUtil.i(TAG, "initMesh meshInfo:  " + meshInfo);
    }

    public void addRoomMesh(RoomInfo roomInfo) {
        if (meshInfo != null) {
            // The room number becomes the name of each appended key. Keys whose bytes are already
            // present are skipped by MeshInfo.
            meshInfo.addRoomKeys(roomInfo.getRoomNo(), roomInfo.getNetKey(), roomInfo.getAppKey());
        }
    }

    public void setCurrentAppKey(String appKey) {
        if (meshInfo != null) {
            meshInfo.setCurrentAppKey(appKey);
        }
    }

    public void setCurrentNetKey(String netKey) {
        if (meshInfo != null) {
            meshInfo.setCurrentNetKey(netKey);
        }
    }

    public synchronized void addEventListener(String eventType, EventListener<String> listener) {
        List<EventListener<String>> listeners = eventListeners.get(eventType);
        if (listeners == null) {
            listeners = new ArrayList<>();
            eventListeners.put(eventType, listeners);
        }
        // Adding the same listener twice for a type has no effect. One listener may still be
        // registered under several types.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeEventListener(EventListener<String> listener) {
        // Removes the listener from every type's list. Lists that become empty stay in the map.
        for (List<EventListener<String>> listeners : eventListeners.values()) {
            listeners.remove(listener);
        }
    }

    /**
     * mesh SDK 的事件：先更新节点的开关状态，再分发给该类型的监听者
     */
    @Override
    public void onEventHandle(Event<String> event) {
        // Only OnOff status notifications update node state, and only while a mesh is loaded.
        // Notifications from an address not in nodes fall through to plain dispatch.
        if (meshInfo != null && event instanceof StatusNotificationEvent
                && OnOffStatusMessage.class.getName().equals(event.getType())) {
            NotificationMessage message = ((StatusNotificationEvent) event).getNotificationMessage();
            NodeInfo node = meshInfo.getDeviceByMeshAddress(message.getSrc());
            if (node != null) {
                node.setOnOff(((OnOffStatusMessage) message.getStatusMessage()).getPresentOnOff());
                // Re-entering with a node-status-changed event notifies that type's listeners
                // before the original notification's listeners run. The new event is not a
                // StatusNotificationEvent, so the recursion stops after one level.
                onEventHandle(new Event<String>(this, "com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED"));
            }
        }
        List<EventListener<String>> listeners;
        // The list is copied under the lock and the listeners are called outside it. A listener
        // can therefore add or remove listeners during performed without disturbing this loop.
        synchronized (this) {
            listeners = eventListeners.get(event.getType());
            listeners = listeners == null ? new ArrayList<EventListener<String>>() : new ArrayList<>(listeners);
        }
        for (EventListener<String> listener : listeners) {
            listener.performed(event);
        }
    }
}
