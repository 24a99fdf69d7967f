/*
 * Provisioning screen for one room. onCreate finds the room from the "room_no" extra, makes the
 * room's net and app keys from the extras the current ones, reconfigures MeshService from MeshInfo
 * and starts a scan. Each device found is queued, and provisionNext takes devices one at a time
 * through provisioning, then binding, then being stored in the room, saved and uploaded. A failure
 * in either step moves on to the next waiting device. processingDevice is the only device in
 * flight, and every event handler acts on it. If the room is not found, no listener is registered
 * and no scan starts.
 */
package com.telink.ble.mesh.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CommonUtil;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.biz.InterfaceBiz;
import com.telink.ble.mesh.biz.RoomInfo;
import com.telink.ble.mesh.biz.RoomInfoActivity;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.entity.AdvertisingDevice;
import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.ScanEvent;
import com.telink.ble.mesh.foundation.parameter.BindingParameters;
import com.telink.ble.mesh.foundation.parameter.ProvisioningParameters;
import com.telink.ble.mesh.foundation.parameter.ScanParameters;
import com.telink.ble.mesh.model.MeshInfo;
import com.telink.ble.mesh.model.NodeInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 添加设备：扫描未配网设备，逐个配网(provision)并绑定房间的 app key，
 * 加入 mesh 信息的节点和房间的设备列表，保存 mesh 信息并上传到云端。
 */
public class DeviceProvisionActivity extends Activity implements EventListener<String> {
    private static final String TAG = "MeshDemo";

    private TextView tvState;
    private ArrayAdapter<String> mAdapter;
    private MeshInfo meshInfo;
    private RoomInfo mRoomInfo;
    /** 本次扫描到的设备（界面列表） */
    private final List<NodeInfo> foundDevices = new ArrayList<>();
    /** 等待配网的设备，一次只配一个 */
    private final List<NodeInfo> waitDevices = new ArrayList<>();
    /**
     * Null while idle. It is set by provisionNext and cleared by onBindSuccess or onFail.
     */
    private NodeInfo processingDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_provision);
        setTitle("添加设备");
        enableBackNav();
        tvState = (TextView) findViewById(R.id.tv_provision_state);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.lv_provision_devices)).setAdapter(mAdapter);

        String netKey = getIntent().getStringExtra("net_key");
        String appKey = getIntent().getStringExtra("app_key");
        String roomNo = getIntent().getStringExtra("room_no");
        ((TextView) findViewById(R.id.tv_provision_room)).setText("房间: " + roomNo + "\nnetkey: " + netKey + "\nappkey: " + appKey);
        meshInfo = TelinkMeshApplication.getInstance().getMeshInfo();
        mRoomInfo = InterfaceBiz.getRoomInfoByRoomNo(roomNo);
        // Returning here skips listener registration and scanning. onDestroy checks mRoomInfo so
        // that it calls stopScan only when a scan was started.
        if (mRoomInfo == null) {
            tvState.setText("未找到房间: " + roomNo);
            return;
        }
        // 设备配入房间的网络：当前密钥取房间的密钥
        TelinkMeshApplication.getInstance().setCurrentNetKey(netKey);
        TelinkMeshApplication.getInstance().setCurrentAppKey(appKey);
        MeshService.getInstance().setupMeshNetwork(meshInfo.convertToConfiguration());

        // Listeners are registered before startScan so that early found events are not missed.
        TelinkMeshApplication.getInstance().addEventListener(ScanEvent.EVENT_TYPE_DEVICE_FOUND, this);
        TelinkMeshApplication.getInstance().addEventListener(ScanEvent.EVENT_TYPE_SCAN_TIMEOUT, this);
        TelinkMeshApplication.getInstance().addEventListener(ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS, this);
        TelinkMeshApplication.getInstance().addEventListener(ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL, this);
        TelinkMeshApplication.getInstance().addEventListener(BindingEvent.EVENT_TYPE_BIND_SUCCESS, this);
        TelinkMeshApplication.getInstance().addEventListener(BindingEvent.EVENT_TYPE_BIND_FAIL, this);
        MeshService.getInstance().startScan(new ScanParameters());
        tvState.setText("正在扫描设备...");
    }

    @Override
    public void performed(Event<String> event) {
        // Sends each event type to its handler. The provisioning and binding results are assumed
        // to belong to processingDevice.
        String type = event.getType();
        LogUtil.i(TAG, "DeviceProvisionActivity event:  " + type);
        if (ScanEvent.EVENT_TYPE_DEVICE_FOUND.equals(type)) {
            onDeviceFound(((ScanEvent) event).getAdvertisingDevice());
        } else if (ScanEvent.EVENT_TYPE_SCAN_TIMEOUT.equals(type)) {
            tvState.setText("扫描结束");
        } else if (ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS.equals(type)) {
            onProvisionSuccess(((ProvisioningEvent) event).getProvisioningDevice());
        } else if (ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL.equals(type)) {
            onFail("Provision Fail");
        } else if (BindingEvent.EVENT_TYPE_BIND_SUCCESS.equals(type)) {
            onBindSuccess();
        } else if (BindingEvent.EVENT_TYPE_BIND_FAIL.equals(type)) {
            onFail("Bind Fail");
        }
    }

    private void onDeviceFound(AdvertisingDevice advertisingDevice) {
        NodeInfo node = new NodeInfo();
        node.deviceUUID = advertisingDevice.deviceUUID;
        node.macAddress = advertisingDevice.macAddress;
        // 同一设备会反复广播，只处理一次
        if (InterfaceBiz.isExist(node, foundDevices)) {
            return;
        }
        // Devices already in the room are reported and never queued.
        if (InterfaceBiz.isExist(node, mRoomInfo)) {
            tvState.setText("设备已在房间中，不再添加: " + RoomInfoActivity.encodeHexString(node.deviceUUID));
            return;
        }
        node.cmdStatus = "Waiting";
        foundDevices.add(node);
        waitDevices.add(node);
        refreshList();
        // Starts this device only if nothing else is in flight; otherwise it waits in waitDevices.
        provisionNext();
    }

    /**
     * 地址取 mesh 信息的 provisionIndex，配网成功后才后移
     */
    private void provisionNext() {
        // Only one provisioning runs at a time. This also makes repeated calls do nothing while a
        // device is busy.
        if (processingDevice != null || waitDevices.isEmpty()) {
            return;
        }
        processingDevice = waitDevices.remove(0);
        // The address is assigned but provisionIndex is not advanced yet, so a failed device's
        // address is reused. For example, if the device at 0x0005 fails, the next device also gets
        // 0x0005.
        processingDevice.meshAddress = meshInfo.provisionIndex;
        processingDevice.cmdStatus = "Provisioning";
        refreshList();
        tvState.setText("正在配网: " + RoomInfoActivity.encodeHexString(processingDevice.deviceUUID));
        MeshService.getInstance().startProvisioning(new ProvisioningParameters(
                new ProvisioningDevice(processingDevice.deviceUUID, processingDevice.meshAddress)));
    }

    private void onProvisionSuccess(ProvisioningDevice provisioningDevice) {
        NodeInfo node = processingDevice;
        // The device key from the SDK ends up in convertToConfiguration's deviceKeyMap.
        node.deviceKey = provisioningDevice.getDeviceKey();
        node.cmdStatus = "Provision Success";
        // The node joins MeshInfo as soon as provisioning succeeds, before binding. A later bind
        // failure leaves it in nodes.
        meshInfo.nodes.add(node);
        // Advanced only after success, so the next device gets a fresh address.
        meshInfo.provisionIndex++;
        refreshList();
        tvState.setText("正在绑定: " + RoomInfoActivity.encodeHexString(node.deviceUUID));
        MeshService.getInstance().startBinding(new BindingParameters(
                new BindingDevice(node.meshAddress, node.deviceUUID, meshInfo.getDefaultAppKeyIndex())));
    }

    private void onBindSuccess() {
        NodeInfo node = processingDevice;
        List<NodeInfo> devices = mRoomInfo.getDevices();
        if (devices == null) {
            devices = new ArrayList<>();
            mRoomInfo.setDevices(devices);
        }
        node.hasBind = true;
        node.cmdStatus = "Bind Success";
        // For example, a room holding ids 1, 2 and 4 gives the new device id 3.
        node.index = nextFreeIndex(devices);
        // The display id is the hex form of the numeric id, so id "10" is shown as "a".
        node.showIndex = Integer.toHexString(CommonUtil.toInt(node.index));
        devices.add(node);
        tvState.setText("添加成功, id: " + node.index);
        // Saved to the local file on this thread, then uploaded on a background thread. The upload
        // result is posted back to the UI thread.
        final String path = meshInfo.saveOrUpdate(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = InterfaceBiz.uploadMeshInfo(path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvState.setText("mesh信息上传结果: " + result);
                    }
                });
            }
        }).start();
        // Cleared right after the upload thread starts, so the next device begins without waiting
        // for the upload to finish.
        processingDevice = null;
        refreshList();
        provisionNext();
    }

    private void onFail(String status) {
        // The failed device keeps its status in foundDevices and is not queued again.
        processingDevice.cmdStatus = status;
        tvState.setText(status + ": " + RoomInfoActivity.encodeHexString(processingDevice.deviceUUID));
        processingDevice = null;
        refreshList();
        provisionNext();
    }

    /**
     * 房间内未用的最小编号（从 1 开始）
     */
    private String nextFreeIndex(List<NodeInfo> devices) {
        // Collects the numeric ids already in use in the room, then counts up from 1 to the first
        // free one.
        Set<Integer> used = new HashSet<>();
        for (NodeInfo device : devices) {
            used.add(CommonUtil.toInt(device.index));
        }
        int index = 1;
        while (used.contains(index)) {
            index++;
        }
        return String.valueOf(index);
    }

    private void refreshList() {
        // The list is rebuilt in full from foundDevices on every refresh.
        mAdapter.clear();
        for (NodeInfo node : foundDevices) {
            // The address shows as 0000 until the device has been assigned one. The id appears
            // only after binding.
            mAdapter.add("mac: " + node.macAddress + "\nuuid: " + RoomInfoActivity.encodeHexString(node.deviceUUID)
                    + "\naddress: " + String.format("%04X", node.meshAddress) + (node.index == null ? "" : "  id: " + node.index)
                    + "\n" + node.cmdStatus);
        }
    }

    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    private void enableBackNav() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceProvisionActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelinkMeshApplication.getInstance().removeEventListener(this);
        // Stops the scan only when onCreate got far enough to start one.
        if (mRoomInfo != null) {
            MeshService.getInstance().stopScan();
        }
    }
}
