/*
 * Shows one room's mesh devices in a grid and, on a client, joins the phone to that room's mesh
 * network. On start, the room record is looked up by the "room_no" extra and its details and keys
 * are fetched on a worker thread. The main-thread handler then sets the application's current
 * keys, starts the mesh service, connects once and fetches the device list, which FloorAdapter
 * shows. Mesh events and a "node_state_change" broadcast both lead to refreshUI, which copies
 * on/off states from the mesh node list into the room's devices, matched by hex UUID. Server mode
 * skips listeners, keys and the mesh service, locks landscape and hides the add button.
 */
package com.telink.ble.mesh.biz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CommonUtil;
import com.telink.ble.mesh.SharedPreferenceHelper;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.core.message.time.TimeSetMessage;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.model.AppSettings;
import com.telink.ble.mesh.model.MeshInfo;
import com.telink.ble.mesh.model.NodeInfo;
import com.telink.ble.mesh.model.UnitConvert;
import com.telink.ble.mesh.ui.CmdActivity;
import com.telink.ble.mesh.ui.DeviceOtaActivity;
import com.telink.ble.mesh.ui.DeviceProvisionActivity;
import com.telink.ble.mesh.ui.IconGenerator;
import com.telink.ble.mesh.ui.MainActivity;
import com.telink.ble.mesh.ui.device.DeviceActivity;
import com.telink.ble.mesh.util.MeshLogger;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

/**
 * Worker threads in this class never touch views directly: they hand results to mHandler or to
 * runOnUiThread, so all grid, label and toast updates happen on the main thread.
 */
public class RoomInfoActivity extends Activity implements View.OnClickListener, EventListener<String> {
    private static final String TAG="MeshDemo";
    private TextView tvHotelName, btnBack, tvRoomName, tvNetKey, tvAppKey,tvDeviceSize;
    private GridView gvDevice;
    private RoomInfo mRoomInfo;
    private FloorAdapter mDeviceAdapter;
    private String roomNo,netKey,appKey;
    private MeshInfo mesh;
    private BluetoothAdapter mBluetoothAdapter;
    private Button btnLogUpload;
    /**
     * What codes for mHandler. ROOM_INFO and ROOM_DATA_SUCCESS chain the startup load in that
     * order, LOOP_DEVICE_STATUS re-posts itself every 4000 ms once handled, and TOAST_SHOW_TEXT
     * shows msg.obj as a long toast.
     */
    private static final int MSG_SHOW_ROOM_INFO = 10001;
    private static final int MSG_GET_ROOM_DATA_SUCCESS = 10002;
    private static final int MSG_LOOP_DEVICE_STATUS = 10003;
    private static final int MSG_TOAST_SHOW_TEXT = 10004;
    private Dialog mDialog;
    private Button btnDeleteSure;
    private LinearLayout contentView;
    private TextView tvDeleteContent,tvDeleteTitle;
    private boolean isPubSetting = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate and setContentView, so the layout is
        // inflated in landscape from the start in server mode.
        if (TelinkMeshApplication.getInstance().isServer()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_info_layout);
        // Client only: every mesh node is marked offline first, so old on/off states are not shown
        // until fresh status events arrive through the listeners registered next.
        if (! TelinkMeshApplication.getInstance().isServer()) {
            resetNodeState();
            addEventListener();
        }
        initView();
        initData();
        Intent intent= new Intent();
        intent.setClass(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    private void initData() {
        // When the lookup gives null, no fetch thread starts, so the keys, mesh setup and device
        // list are never loaded and the grid stays empty.
        roomNo= getIntent().getStringExtra("room_no");
        if (InterfaceBiz.mHotelInfo != null) {
            tvHotelName.setText(InterfaceBiz.mHotelInfo.getHotelName());
        }
        tvRoomName.setText(roomNo);
        mesh = TelinkMeshApplication.getInstance().getMeshInfo();
        LogUtil.i(TAG,"roomNo:  "+roomNo);
        mRoomInfo= InterfaceBiz.getRoomInfoByRoomNo(roomNo);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The receiver is registered in both modes, which matches the unconditional
        // unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter("node_state_change");
        registerReceiver(nodeStateReceiver, filter);
        LogUtil.i(TAG,"mRoomInfo:  "+mRoomInfo);
        if (mRoomInfo!=null){
            // The fetch runs off the main thread. Completion goes through mHandler, which was
            // built with the looper of the thread creating the activity, so MSG_SHOW_ROOM_INFO is
            // handled on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InterfaceBiz.getRoomInfo(mRoomInfo);
                    mHandler.sendEmptyMessage(MSG_SHOW_ROOM_INFO);
                }
            }).start();
        }
    }

    /**
     * These type strings must match the ones compared in performed. Each registration routes that
     * event to this activity until onDestroy removes the listener.
     */
    private void addEventListener() {
        TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN", RoomInfoActivity.this);
        TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", RoomInfoActivity.this);
        TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.MESH_EMPTY", RoomInfoActivity.this);
        TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", RoomInfoActivity.this);
        // on_off status notify
        TelinkMeshApplication.getInstance().addEventListener(OnOffStatusMessage.class.getName(), RoomInfoActivity.this);
    }
    /**
     * The add button is only wired on a client and is hidden on a server. The send panel stays at
     * its layout visibility on a server and is made visible on a client.
     */
    private void initView() {
        tvHotelName = findViewById(R.id.tv_hotel_name);
        btnBack = findViewById(R.id.btn_back);
        tvRoomName = findViewById(R.id.tv_room_name);
        tvNetKey = findViewById(R.id.tv_net_key);
        tvAppKey = findViewById(R.id.tv_app_key);
        gvDevice = findViewById(R.id.gv_device_list);
        btnLogUpload=findViewById(R.id.btn_log_upload);
        tvDeviceSize=findViewById(R.id.tv_list_size);
        btnBack.setOnClickListener(this);
        if (TelinkMeshApplication.getInstance().isServer()){
            findViewById(R.id.btn_add).setVisibility(View.GONE);
        }else {
            findViewById(R.id.btn_add).setOnClickListener(this);
        }
        findViewById(R.id.btn_test).setOnClickListener(this);
        findViewById(R.id.btn_upload).setOnClickListener(this);
        findViewById(R.id.btn_quit).setOnClickListener(this);
        findViewById(R.id.btn_send_num).setOnClickListener(this);
        findViewById(R.id.btn_send_device).setOnClickListener(this);
        findViewById(R.id.btn_send_conf).setOnClickListener(this);
        if (! TelinkMeshApplication.getInstance().isServer()){
            findViewById(R.id.ll_send_ser).setVisibility(View.VISIBLE);
        }
        // Opens the log upload screen in a new task.
        btnLogUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  = new Intent(RoomInfoActivity.this,LogUploadActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * One dialog is built lazily and reused for two modes. flag 1 asks before deleting mNode, and
     * flag 2 asks before sending every room device out of the network. The chosen mode is stored
     * as the tag of contentView, and the node to delete as the tag of the confirm button.
     */
    private void showMenuDialog(NodeInfo mNode,int flag) {
        // The views and both listeners are set up only on the first call; later calls only change
        // the texts and tags.
        if (mDialog == null) {
            mDialog = new Dialog(this);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_delete_alert_layout, null);
            btnDeleteSure = contentView.findViewById(R.id.btn_delete_sure);
            tvDeleteContent = contentView.findViewById(R.id.tv_delete_conetent);
            tvDeleteTitle = contentView.findViewById(R.id.tv_delete_title);
            contentView.findViewById(R.id.btn_delete_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            });
            contentView.findViewById(R.id.btn_delete_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int temp=0;
                    // An untagged content view reads as 0 here, so confirming then only dismisses.
                    if (contentView!=null&&contentView.getTag()!=null){
                        temp= (int)contentView.getTag();
                    }
                    Log.i("aaaaa","temp:  "+temp);
                    // view is the confirm button itself, so its tag is the node stored when the
                    // dialog was last shown in mode 1.
                    if (temp==1&&view.getTag()!=null){
                        NodeInfo deleNode= (NodeInfo) view.getTag();
                        deleteDeviceByUUid(deleNode);
                    }else if (temp==2){
                        Intent quitIntent=new Intent();
                        quitIntent.setClass(RoomInfoActivity.this,CmdActivity.class);
                        quitIntent.putExtra("from","room_info_quit");
                        quitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(quitIntent);
                    }
                    if (mDialog!=null){
                        mDialog.dismiss();
                    }
                }
            });
            mDialog.setContentView(contentView);
        }
        // A call made while the dialog is already showing changes nothing.
        if (!mDialog.isShowing()) {
            if (flag==1){
                tvDeleteTitle.setText("\u5220\u9664\u8bbe\u5907\u63d0\u793a");
                // A node missing from the mesh node list leaves no tag, so confirming only
                // dismisses the dialog, as on its first showing.
                contentView.setTag(null);
                tvDeleteContent.setText("");
                if (mNode!=null){
                    // The node is looked up again in the mesh node list by meshAddress, so the tag
                    // holds that list's own object. The remove call in deleteDeviceByUUid is then
                    // given the object the mesh list contains.
                    NodeInfo tempNode= TelinkMeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(mNode.meshAddress);
                    if (tempNode!=null){
                        btnDeleteSure.setTag(tempNode);
                        contentView.setTag(flag);
                        tvDeleteContent.setText("\u60a8\u662f\u5426\u8981\u5220\u9664id\u4e3a"+tempNode.index+"\u7684\u8bbe\u5907?");
                    }
                }
            }else if (flag==2){
                // The mode tag is set without a node; the title and the message are fixed texts.
                contentView.setTag(flag);
                tvDeleteTitle.setText("\u8bbe\u5907\u9000\u7f51\u63d0\u793a");
                tvDeleteContent.setText("\u53d1\u9001\u540e\u623f\u95f4\u7684\u6240\u6709\u8bbe\u5907\u5c06\u9000\u51fa\u7f51\u7edc\uff0c\u60a8\u662f\u5426\u8981\u7ee7\u7eed\uff1f");
            }
            mDialog.show();
        }
    }

    /**
     * Runs on a worker thread. The node is removed from the mesh node list and from the room's
     * device list first, and only then does InterfaceBiz.deleteMeshDevice run. The lists are not
     * restored when that call reports failure. The result text goes to the handler as a toast, and
     * the grid is rebuilt on the main thread.
     */
    private void deleteDeviceByUUid(NodeInfo mNode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"deleteDeviceByUUid mNode:  "+mNode.macAddress+";  uuid:  "+encodeHexString(mNode.deviceUUID));
                if (mNode != null) {
                    TelinkMeshApplication.getInstance().getMeshInfo().nodes.remove(mNode);
                }
                mRoomInfo.getDevices().remove(mNode);
                String text;
                if (  InterfaceBiz.deleteMeshDevice(mRoomInfo,mNode)){
                    text="\u5220\u9664\u8bbe\u5907\u6210\u529f";
                }else {
                    text="\u5220\u9664\u8bbe\u5907\u5931\u8d25";
                }
                // The toast cannot be shown from this worker thread, so the text travels in
                // msg.obj to MSG_TOAST_SHOW_TEXT.
                Message msg=Message.obtain(mHandler,MSG_TOAST_SHOW_TEXT,text);
                mHandler.sendMessage(msg);
                Log.i("xxxx","1");
                // refreshUI builds a new adapter from the room's list, which no longer holds the
                // removed node.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI();
                    }
                });
            }
        }).start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    /**
     * Use Case:
     * 1. init mesh network
     * 2. update network
     */
    private boolean isFirstInit = true;
    /**
     * Becomes true after the first auto connect started from the handler. From then on, onResume
     * sets up the network and reconnects, and the handler does not call autoConnect again.
     */
    private boolean hasInitMesh=false;
    /**
     * Must run after the current app and net keys are set, since the configuration is built from
     * the mesh info here. The service init, Bluetooth check and DLE reset happen only on the first
     * call; every call rebuilds the configuration and sets up the network again.
     */
    private void startMeshService() {
        if (isFirstInit) {
            MeshService.getInstance().init(this, TelinkMeshApplication.getInstance());
            MeshService.getInstance().checkBluetoothState();
            MeshService.getInstance().resetDELState(SharedPreferenceHelper.isDleEnable(this));
            isFirstInit = false;
        }

        MeshConfiguration meshConfiguration = TelinkMeshApplication.getInstance().getMeshInfo().convertToConfiguration();

        MeshService.getInstance().setupMeshNetwork(meshConfiguration);
    }
    /**
     * Marks every node in the application's mesh info offline with lum and temp at 0. A null node
     * list returns at once.
     */
    private void resetNodeState() {
        MeshInfo mesh = TelinkMeshApplication.getInstance().getMeshInfo();
        if (mesh.nodes == null)
            return;

        for (NodeInfo deviceInfo : mesh.nodes) {
            deviceInfo.setOnOff(NodeInfo.ON_OFF_STATE_OFFLINE);
            deviceInfo.lum = 0;
            deviceInfo.temp = 0;
        }
    }

    /**
     * Does the same reset for the room's own device list only. It is called on the worker thread
     * right after the list is fetched, before the grid is first shown. A null room, a null list or
     * an empty list does nothing.
     */
    private void resetRoomNodeState() {
        if (mRoomInfo!=null){
            LogUtil.i(TAG,"getDevices:  "+mRoomInfo.getDevices());
        }
        if (mRoomInfo != null && mRoomInfo.getDevices() != null) {
            LogUtil.i(TAG,"getDevices size:  "+mRoomInfo.getDevices().size());
        }
        if (mRoomInfo != null && mRoomInfo.getDevices() != null && mRoomInfo.getDevices().size() > 0){
            for (NodeInfo deviceInfo : mRoomInfo.getDevices()) {
                deviceInfo.setOnOff(NodeInfo.ON_OFF_STATE_OFFLINE);
                deviceInfo.lum = 0;
                deviceInfo.temp = 0;
            }
        }
    }
    /**
     * Fetches the room's device list on a worker thread and then posts MSG_GET_ROOM_DATA_SUCCESS,
     * which shows the list. A null room starts nothing.
     */
    private void getMeshDevices() {
        if (mRoomInfo!=null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InterfaceBiz.getMeshDeviceList(mRoomInfo);
                    if (! TelinkMeshApplication.getInstance().isServer()){
                        resetRoomNodeState();
                    }
                    mHandler.sendEmptyMessage(MSG_GET_ROOM_DATA_SUCCESS);
                }
            }).start();
        }
    }
    /**
     * Uploads every room device in turn on a worker thread. Each success marks that device
     * hasUpload. A single failure makes the final text the failure text, even when the others
     * succeed. For example, with 3 devices and 2 successes, two are marked and the failure text is
     * shown. A null or empty list shows the default text.
     */
    private void uploadDevices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text="\u6682\u65e0\u8bbe\u5907\u9700\u8981\u4e0a\u4f20";
                if (mRoomInfo != null && mRoomInfo.getDevices()!=null&& mRoomInfo.getDevices().size()>0) {
                    boolean isEmpty=true;
                    boolean uploadResult=true;
                    for (NodeInfo deviceInfo : mRoomInfo.getDevices()) {
                        isEmpty=false;
                        boolean result=InterfaceBiz.addMeshDevice(mRoomInfo, deviceInfo);
                        LogUtil.i(TAG,"add mesh device result:  "+result+";  id:   "+deviceInfo.index);
                        if (result){
                            deviceInfo.hasUpload=true;
                        }else {
                            uploadResult=false;
                        }
                    }
                    if (uploadResult){
                        if (isEmpty){
                            text="\u6682\u65e0\u8bbe\u5907\u9700\u8981\u4e0a\u4f20";
                        }else {
                            text="\u8bbe\u5907\u4e0a\u4f20\u6210\u529f";
                        }
                    }else {
                        text="\u8bbe\u5907\u4e0a\u4f20\u5931\u8d25";
                    }
                }
                Message message= Message.obtain(mHandler,MSG_TOAST_SHOW_TEXT,text);
                mHandler.sendMessage(message);
            }
        }).start();

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                Intent intent = new Intent();
                // An index of 0 stops here with a long toast and does not open provisioning.
                // Otherwise the room's net key, app key and room number travel as extras to
                // DeviceProvisionActivity.
                int index=TelinkMeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex();
                if (index==0){
                    Toast.makeText(this,"netkey\u548cappkey\u4e0emeshinfo\u4e0d\u5339\u914d\uff0c\u65e0\u6cd5\u6dfb\u52a0\u8bbe\u5907",Toast.LENGTH_LONG).show();
                    return;
                }
                intent.putExtra("net_key", mRoomInfo.getNetKey());
                intent.putExtra("app_key", mRoomInfo.getAppKey());
                intent.putExtra("room_no", mRoomInfo.getRoomNo());
                intent.setClass(RoomInfoActivity.this, DeviceProvisionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_quit:
                // No node is passed for mode 2; the dialog asks before the quit command.
                showMenuDialog(null,2);
                break;
            case R.id.btn_send_conf:
                // Only this screen gets the room number; the device and number screens below are
                // opened without extras.
                Intent configIntent=new Intent();
                configIntent.setClass(this,SendConfigActivity.class);
                configIntent.putExtra("room_no", roomNo);
                configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(configIntent);
                break;
            case R.id.btn_send_device:
                Intent deviceIntent=new Intent();
                deviceIntent.setClass(this, DeviceActivity.class);
                deviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(deviceIntent);
                break;
            case R.id.btn_send_num:
                Intent numIntent=new Intent();
                numIntent.setClass(this, SendNumActivity.class);
                numIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(numIntent);
                break;
            case R.id.btn_test:
                Intent testIntent=new Intent();
                testIntent.setClass(this, CmdActivity.class);
                testIntent.putExtra("from","room_info");
                testIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(testIntent);
                break;
            case R.id.btn_upload:
                uploadDevices();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasInitMesh&&!TelinkMeshApplication.getInstance().isServer()){
            MeshConfiguration meshConfiguration = TelinkMeshApplication.getInstance().getMeshInfo().convertToConfiguration();
            MeshService.getInstance().setupMeshNetwork(meshConfiguration);
            autoConnect();
        }
        showDeviceData();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the status loop so no message is handled after the activity is gone. On a client,
        // the mesh event listener is removed and the mesh service is cleared.
        mHandler.removeMessages(MSG_LOOP_DEVICE_STATUS);
        if (!TelinkMeshApplication.getInstance().isServer()){
            TelinkMeshApplication.getInstance().removeEventListener(this);
            MeshService.getInstance().clear();
        }
        unregisterReceiver(nodeStateReceiver);
    }

    /**
     * Starts auto connect with default parameters. The login result comes back as the
     * EVENT_TYPE_AUTO_CONNECT_LOGIN event in performed.
     */
    private void autoConnect() {

        MeshLogger.log("main auto connect");
        MeshService.getInstance().autoConnect(new AutoConnectParameters());
    }

    @Override
    public void performed(Event<String> event) {
        Log.i("xxxx","performed type:  "+event.getType());
        if (event.getType().equals("com.telink.ble.mesh.MESH_EMPTY")) {
            MeshLogger.log("MeshDemo#EVENT_TYPE_MESH_EMPTY");
        } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN")) {
            // The online status flag is read from the service and stored in the shared settings.
            // When it is off, the on/off states are polled instead with one broadcast get.
            AppSettings.ONLINE_STATUS_ENABLE = MeshService.getInstance().getOnlineStatus();
            Log.i("xxxx","ONLINE_STATUS_ENABLE:  "+AppSettings.ONLINE_STATUS_ENABLE);
            if (!AppSettings.ONLINE_STATUS_ENABLE) {
                MeshService.getInstance().getOnlineStatus();
                // rspMax is the mesh info's online count, passed as the number of replies the get
                // should expect. 0xFFFF is the all-nodes address in Bluetooth mesh, so every node
                // in the network is asked.
                int rspMax = TelinkMeshApplication.getInstance().getMeshInfo().getOnlineCountInAll();
                int appKeyIndex = TelinkMeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex();
                OnOffGetMessage message = OnOffGetMessage.getSimple(0xFFFF, appKeyIndex, rspMax);
                MeshService.getInstance().sendMeshMessage(message);
            }
            // The time set is queued on the handler 1500 ms later, and the grid is rebuilt right
            // away.
            sendTimeStatus();
            Log.i("xxxx","2");
            refreshUI();
        } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")) {
            Log.i("xxxx","3");
            refreshUI();
        } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED") || event.getType().equals("com.telink.sig.mesh.EVENT_TYPE_MESH_RESET")) {
            Log.i("xxxx","4");
            refreshUI();
        } else if (event.getType().equals(OnOffStatusMessage.class.getName())) {
            Log.i("xxxx","5");
        }
    }
    /**
     * Copies each mesh node's on/off state into the room device with the same hex UUID. For
     * example, a mesh node whose UUID bytes encode to "0ac1..." updates the room device whose UUID
     * encodes to the same string. Nodes with no match are skipped. A new adapter is then built
     * over the room's list, the count label is set and focus goes to the first cell.
     */
    private void refreshUI() {
        if (TelinkMeshApplication.getInstance().getMeshInfo() != null) {
            final MeshInfo meshInfo = TelinkMeshApplication.getInstance().getMeshInfo();
            List<NodeInfo> nodes=meshInfo.nodes;
            if (CommonUtil.isNotEmpty(nodes)){
                for (NodeInfo nodeInfo:nodes){
                    NodeInfo tempNode =getRoomDeviceByUUid(encodeHexString(nodeInfo.deviceUUID));
                    if (tempNode!=null){
                        Log.i("xxxxx","refreshUI tempNode:  "+tempNode+";  ison:  "+nodeInfo.getOnOff());
                        tempNode.setOnOff(nodeInfo.getOnOff());
                    }
                }
            }
        }
        // Unlike showDeviceData, this replaces the adapter even when the list is empty, so the
        // count label can read zero after the last delete.
        mDeviceAdapter = new FloorAdapter(this, mRoomInfo.getDevices());
        gvDevice.setAdapter(mDeviceAdapter);
        tvDeviceSize.setText("\u5171 "+mDeviceAdapter.getCount()+"\u4e2a\u8bbe\u5907");
        requestFirstFocus();
    }
    private void requestFirstFocus(){
        // The child count is read when the delayed run comes. The 500 ms delay gives the grid time
        // to lay out the cells of the new adapter before focus moves to the first one.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gvDevice.getChildCount()>0){
                    gvDevice.getChildAt(0).requestFocus();
                }
            }
        },500);
    }
    /**
     * Linear search that returns the first room device whose UUID encodes to the same lowercase
     * hex string, or null. uuid must not be null, and each device needs a deviceUUID for
     * encodeHexString.
     */
    private NodeInfo getRoomDeviceByUUid(String uuid){
        NodeInfo result=null;
        if (mRoomInfo != null && mRoomInfo.getDevices()!=null&& mRoomInfo.getDevices().size()>0) {
            for (NodeInfo device:mRoomInfo.getDevices()){
                if (uuid.equals(encodeHexString(device.deviceUUID))){
                    result=device;
                    break;
                }
            }
        }
        return result;
    }
    /**
     * Same search over the application's mesh node list, returning the first node with that hex
     * UUID, or null when the mesh info, its list or a match is missing.
     */
    private NodeInfo getMeshDeviceByUUid(String uuid){
        NodeInfo result=null;
        if (TelinkMeshApplication.getInstance().getMeshInfo() != null && TelinkMeshApplication.getInstance().getMeshInfo().nodes!=null) {
            for (NodeInfo device:TelinkMeshApplication.getInstance().getMeshInfo().nodes){
                if (uuid.equals(encodeHexString(device.deviceUUID))){
                    result=device;
                    break;
                }
            }
        }
        return result;
    }
    /**
     * Grid adapter with one cell per device. Each cell shows the padded index, the UUID hex and
     * the fields decoded by getParams, plus a status icon and a bind status line. Tap opens OTA
     * and long press opens the delete prompt.
     */
    class FloorAdapter extends BaseAdapter {
        List<NodeInfo> deviceList;
        Context mContext;

        public FloorAdapter(Context context, List list) {
            mContext = context;
            // A null list becomes an empty list. Otherwise the adapter holds the room's own list,
            // so removals from mRoomInfo.getDevices() show up on the next rebuild.
            deviceList = list == null ? new ArrayList<>() : list;
        }

        public void setData(List data) {
            deviceList = data == null ? new ArrayList<>() : data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int i) {
            // Indexes past the end give null instead of throwing.
            if (i<deviceList.size()){
                return deviceList.get(i);
            }else {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh cell is inflated on every call, and the recycled view passed in is not used.
            // The click listeners read their node from the tag set on this view at the end.
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.gv_device_item_layout, null);
            NodeInfo device = deviceList.get(i);
            String showIndex=deviceList.get(i).showIndex;
            String uuid=encodeHexString(deviceList.get(i).deviceUUID);
            // A one-character index gets a leading zero, so "5" shows as "05" and "12" stays as it
            // is.
            if (showIndex.length()==1){
                showIndex="0"+showIndex;
            }
            TextView tvId = convertView.findViewById(R.id.tv_device_id);
            tvId.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            // getParams returns [module, device id, type], and the cell shows them as module -
            // type - device id.
            String[] ary=getParams(uuid);
            String des=ary[0]+" - "+ary[2]+" - "+ary[1];
            tvId.setText("id: "+showIndex+"\nuuid: "+uuid+"\ndes: "+des);
            ImageView ivStatus = convertView.findViewById(R.id.iv_device_status);
            LogUtil.i(TAG,"is on:  "+device.getOnOff());
            // The first icon argument is 1 when the node's composition data reports low power
            // support, and 0 otherwise, including when the composition data is null.
            ivStatus.setImageResource(IconGenerator.getIcon((device.compositionData != null && device.compositionData.lowPowerSupport()) ? 1 : 0, device.getOnOff()));
            // The cell of the node the phone is connected to directly gets white text; all others
            // get black.
            if (device.meshAddress==MeshService.getInstance().getDirectConnectedNodeAddress()){
                tvId.setTextColor(mContext.getResources().getColor(R.color.white));
            }else {
                tvId.setTextColor(mContext.getResources().getColor(R.color.black));
            }
            TextView tvCmdStatus=convertView.findViewById(R.id.tv_device_cmd);
            // A bound device always shows "Bind Success". Otherwise a non-empty cmdStatus is
            // shown, and failing that "Not Bind".
            if (device.hasBind){
                tvCmdStatus.setText("Bind Success");
            }else if (CommonUtil.isNotEmpty(device.cmdStatus)){
                tvCmdStatus.setText(device.cmdStatus);
            }else {
                tvCmdStatus.setText("Not Bind");
            }
            // The tapped node opens the OTA screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NodeInfo item= (NodeInfo) view.getTag();
                    Log.i(TAG,"shortclick meshaddress:  "+item.macAddress+";  uuid:  "+encodeHexString(item.deviceUUID));
                    enterOta(item);
                }
            });
            // Returning true consumes the long press, so the click listener does not also fire.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    NodeInfo item= (NodeInfo) view.getTag();
                    Log.i(TAG,"longclick meshaddress:  "+item.macAddress+";  uuid:  "+encodeHexString(item.deviceUUID));
                    showMenuDialog(item,1);
                    return true;
                }
            });
            convertView.setTag(deviceList.get(i));
            return convertView;
        }
    }
    /**
     * Only the mesh address is passed; DeviceOtaActivity has to resolve the node from it.
     */
    private void enterOta(NodeInfo item){
        Intent otaIntent=new Intent(this,DeviceOtaActivity.class);
        otaIntent.putExtra("meshAddress",item.meshAddress);
        startActivity(otaIntent);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Needs mRoomInfo to have been filled by InterfaceBiz.getRoomInfo. On a client,
                // the keys are set before startMeshService, because the configuration is built
                // from them.
                case MSG_SHOW_ROOM_INFO:
                    netKey=mRoomInfo.getNetKey();
                    appKey=mRoomInfo.getAppKey();
                    if (!TelinkMeshApplication.getInstance().isServer()){
                        TelinkMeshApplication.getInstance().setCurrentAppKey(appKey);
                        Log.i("xxxxx","set appkey");
                        TelinkMeshApplication.getInstance().setCurrentNetKey(netKey);
                        startMeshService();
                        // The first connection is started only here; after hasInitMesh is set,
                        // reconnecting is left to onResume.
                        if (!hasInitMesh){
                            autoConnect();
                            hasInitMesh=true;
                        }
                    }
                    tvAppKey.setText("appkey: "+mRoomInfo.getAppKey());
                    tvNetKey.setText("netkey: "+mRoomInfo.getNetKey());
                    // Starts the second step: fetch the device list, then
                    // MSG_GET_ROOM_DATA_SUCCESS shows it.
                    getMeshDevices();
                    break;
                case MSG_GET_ROOM_DATA_SUCCESS:
                    showDeviceData();
                    break;
                case MSG_LOOP_DEVICE_STATUS:
                    // Each pass re-posts itself 4000 ms later, and the loop stops only when
                    // onDestroy removes the pending message.
                    loopStatus();
                    mHandler.sendEmptyMessageDelayed(MSG_LOOP_DEVICE_STATUS,4000);
                    break;
                case MSG_TOAST_SHOW_TEXT:
                    Toast.makeText(RoomInfoActivity.this,(String)msg.obj,Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };
    /**
     * After 1500 ms, sends an unacknowledged time set to 0xFFFF, the all-nodes address. The
     * message carries the current TAI time and the local zone offset from UnitConvert, using the
     * default app key index.
     */
    public void sendTimeStatus() {
        Log.i("xxxx","sendTimeStatus");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final long time = MeshUtils.getTaiTime();
                final int offset = UnitConvert.getZoneOffset();
                int appIndex=TelinkMeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex();
                Log.i("xxxx","getDefaultAppKeyIndex :  "+appIndex);
                TimeSetMessage timeSetMessage = TimeSetMessage.getSimple(0xFFFF, appIndex, time, offset, 1);
                timeSetMessage.setAck(false);
                MeshService.getInstance().sendMeshMessage(timeSetMessage);
            }
        }, 1500);
    }

    /**
     * Listens for the "node_state_change" action and rebuilds the grid on the main thread, since
     * refreshUI touches views.
     */
    private BroadcastReceiver nodeStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(TAG,"receive action:  "+action);
            if ("node_state_change".equals(action)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI();
                    }
                });

            }
        }
    };
    /**
     * Replaces the adapter only when the room has at least one device. With a null or empty list,
     * the grid and count label keep what they showed before.
     */
    private void showDeviceData(){
        if (mRoomInfo!=null){
            LogUtil.i(TAG,"getDevices:  "+mRoomInfo.getDevices());
        }
        if (mRoomInfo != null && mRoomInfo.getDevices() != null) {
            LogUtil.i(TAG,"getDevices size:  "+mRoomInfo.getDevices().size());
        }
        if (mRoomInfo != null && mRoomInfo.getDevices() != null && mRoomInfo.getDevices().size() > 0){
            mDeviceAdapter = new FloorAdapter(this, mRoomInfo.getDevices());
            gvDevice.setAdapter(mDeviceAdapter);
            tvDeviceSize.setText("\u5171 "+mDeviceAdapter.getCount()+"\u4e2a\u8bbe\u5907");
            requestFirstFocus();
        }
    }
    /**
     * Logs the UUID hex, on/off state and state text of each mesh node that the room's device list
     * contains; nothing is changed.
     */
    public void loopStatus(){
        if (TelinkMeshApplication.getInstance().getMeshInfo() != null) {
            final MeshInfo meshInfo = TelinkMeshApplication.getInstance().getMeshInfo();
            List<NodeInfo> nodes=meshInfo.nodes;
            if (CommonUtil.isNotEmpty(nodes)){
                for (NodeInfo nodeInfo:nodes){
                    if (mRoomInfo.getDevices()!=null&&mRoomInfo.getDevices().contains(nodeInfo)){
                        LogUtil.i(TAG," deviceUUID:  "+encodeHexString(nodeInfo.deviceUUID)+";  status:  "+nodeInfo.getOnOff()+";  des:  "+nodeInfo.getOnOffDesc());
                    }
                }
            }
        }
    }
    /**
     * Writes each byte as two lowercase hex digits. The formatter treats a negative byte as
     * unsigned, so the bytes {0x0A, (byte) 0xC1} give "0ac1". A 16-byte UUID yields 32 characters.
     */
    public static String encodeHexString(byte[] srcBs) {
        Formatter f = new Formatter();
        for (byte b : srcBs) {
            f.format("%02x", b);
        }
        String hexStr = f.toString();
        f.close();
        return hexStr;
    }
    /**
     * Splits a 32-character UUID hex string into three display fields and returns them as [module,
     * device id, type]. Any other length gives the unknown text for the module and type, and
     * "0000" for the device id.
     */
    public static String[] getParams(String uuid){
        String[] result=new String[3];
        String moduleId="";
        String deviceId= "0000";
        String devType="";
        if (uuid.length()==32){
            String firstId=uuid.substring(0,4);
            // The first four hex characters pick the module, compared ignoring case because
            // encodeHexString emits lowercase. "0ac1..." gives "JL", "1bd2..." gives "HW", and
            // anything else gives the unknown text.
            if ("0AC1".equalsIgnoreCase(firstId)){
                moduleId="JL";
            }else if ("1BD2".equalsIgnoreCase(firstId)){
                moduleId="HW";
            }else {
                moduleId="\u672a\u77e5";
            }
            // The device id is characters 8 to 11, the hex of UUID bytes 4 and 5. The type code is
            // characters 14 and 15, the hex of byte 7. For example, "0ac10000" + "1234" + "0007" +
            // 16 more characters gives module "JL", id "1234" and type code "07".
            deviceId= uuid.substring(8,12);
            String devTypeHex=uuid.substring(14,16);
            // The type codes are compared case-sensitively. That still matches the lowercase
            // output of encodeHexString, because every listed code is made of digits only.
            if ("00".equals(devTypeHex)) {
                devType="\u900f\u4f20\u6a21\u7ec4";
            } else if ("01".equals(devTypeHex)) {
                devType="\u7535\u5b50\u95e8\u724c";
            } else if ("02".equals(devTypeHex)) {
                devType="\u53d6\u7535\u5f00\u5173";
            } else if ("03".equals(devTypeHex)) {
                devType="\u7a97\u5e18\u63a7\u5236\u5668";
            } else if ("05".equals(devTypeHex)) {
                devType="\u7a97\u5e18\u7535\u673a";
            } else if ("06".equals(devTypeHex)) {
                devType="\u7ea2\u5916\u8f6c\u53d1";
            } else if ("07".equals(devTypeHex)) {
                devType="\u6e29\u63a7\u5668";
            } else if ("08".equals(devTypeHex)) {
                devType="\u4e07\u80fd\u9501\u677f";
            } else if ("09".equals(devTypeHex)) {
                devType="\u95e8\u78c1";
            } else if ("10".equals(devTypeHex)) {
                devType="\u4eba\u4f53\u7ea2\u5916";
            } else if ("11".equals(devTypeHex)) {
                devType="1\u952e\u9762\u677f";
            } else if ("12".equals(devTypeHex)) {
                devType="2\u952e\u9762\u677f";
            } else if ("13".equals(devTypeHex)) {
                devType="3\u952e\u9762\u677f";
            } else if ("14".equals(devTypeHex)) {
                devType="4\u952e\u9762\u677f";
            } else if ("15".equals(devTypeHex)) {
                devType="5\u952e\u9762\u677f";
            } else if ("16".equals(devTypeHex)) {
                devType="6\u952e\u9762\u677f";
            } else if ("17".equals(devTypeHex)) {
                devType="\u95e8\u9501\u9501\u677f";
            } else if ("18".equals(devTypeHex)) {
                devType="\u4e91\u63a7\u4e3b\u673a";
            } else if ("19".equals(devTypeHex)) {
                devType="\u8bed\u97f3\u7ea2\u5916";
            } else if ("20".equals(devTypeHex)) {
                devType="USB\u52a9\u624b";
            } else if ("21".equals(devTypeHex)) {
                devType="USB\u7ea2\u5916";
            } else if ("22".equals(devTypeHex)) {
                devType="\u8d85\u7ea7\u7f51\u5173";
            } else if ("23".equals(devTypeHex)) {
                devType="\u79bb\u7ebf\u8bed\u97f3";
            } else if ("24".equals(devTypeHex)) {
                devType="\u8c03\u8272\u6a21\u5757";
            } else if ("31".equals(devTypeHex)) {
                devType="1\u952e\u8c03\u5149\u9762\u677f";
            } else if ("32".equals(devTypeHex)) {
                devType="2\u952e\u8c03\u5149\u9762\u677f";
            } else if ("33".equals(devTypeHex)) {
                devType="3\u952e\u8c03\u5149\u9762\u677f";
            } else if ("34".equals(devTypeHex)) {
                devType="4\u952e\u8c03\u5149\u9762\u677f";
            } else if ("35".equals(devTypeHex)) {
                devType="5\u952e\u8c03\u5149\u9762\u677f";
            } else if ("36".equals(devTypeHex)) {
                devType="6\u952e\u8c03\u5149\u9762\u677f";
            } else if ("40".equals(devTypeHex)) {
                devType="\u653e\u5927\u6a21\u5757";
            } else if ("41".equals(devTypeHex)) {
                devType="\u4fe1\u53f7\u91c7\u96c6\u5668";
            } else if ("42".equals(devTypeHex)) {
                devType="\u65e0\u5361\u53d6\u7535\u5668";
            } else if ("43".equals(devTypeHex)) {
                devType="0-10V\u8c03\u5149\u9a71\u52a8";
            }else {
                devType="\u672a\u77e5";
            }
        }else {
            moduleId="\u672a\u77e5";
            devType="\u672a\u77e5";
        }
        result[0]=moduleId;
        result[1]=deviceId;
        result[2]=devType;
        return result;
    }
}
