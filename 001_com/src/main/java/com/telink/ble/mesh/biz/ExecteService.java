/*
 * When the application reports isServer(), runs as a foreground service that keeps a jar plugin
 * current, starts a client from it, and connects this device to the mesh network of its room. The
 * jar is checked by comparing its CRC32 with a code the server returns: it is downloaded on
 * mismatch, and in every other case the client is started. Work is split over three loopers.
 * mHandler polls Bluetooth and reacts to network-resumed messages, the mq_client thread checks the
 * jar and starts the client, and the message_quene thread forwards unknown mesh notifications to
 * the client in arrival order. After mesh login the service queries on/off state if needed and
 * broadcasts the time.
 */
package com.telink.ble.mesh.biz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valvilin.download.FinalFileLoad;
import com.valvilin.download.command.DownloadUrlInfo;
import com.valvilin.download.util.BaseDownloadInfoCallBack;
import com.valvilin.download.util.IDownloadInfoCallBack;
import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CommonUtil;
import com.smart.util.Utils;
import com.telink.ble.mesh.SharedPreferenceHelper;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.generic.OnOffGetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.core.message.time.TimeSetMessage;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.model.AppSettings;
import com.telink.ble.mesh.model.UnitConvert;
import com.telink.ble.mesh.util.Arrays;
import com.telink.ble.mesh.util.MeshLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class ExecteService extends Service implements EventListener<String> {

    private final static String TAG = "MeshDemo";
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Set only by getDeviceBySn; autoConnect does nothing while it is null, so the room lookup
     * must succeed before any connect.
     */
    private RoomInfo currentRoom = null;
    private HandlerThread mHandlerThread = null;
    private HandlerThread messageThread = null;
    private Handler mqHandler = null;
    private Handler messageHandler = null;
    /**
     * Gates startClient: once a start succeeds, later calls post nothing, so the client is started
     * at most once per service instance.
     */
    private boolean isMqttRunning = false;
    /**
     * Becomes true only after a room was found and its device list fetched, so later get_device
     * intents retry the lookup until then.
     */
    private boolean isDevicesCompleted = false;
    /**
     * Assigned only on the server path in onCreate; downloadJar builds its paths from it.
     */
    private String jarPath = null;
    private static final int MSG_CHECK_BLE_STATE = 0x2711;
    private static final String CHECK_JAR_VERSION = "CHECK_JAR_VERSION";
    public static String jarName = "iHotelHubTv.jar";

    /**
     * Bound to the looper of the thread that creates the service, so its messages are handled only
     * after onCreate returns, by which time mqHandler exists.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_BLE_STATE:
                    // Polls every 500 ms, asking the adapter to enable itself each time, until
                    // Bluetooth is on, then connects with the room keys applied.
                    if (bluetoothAdapter.isEnabled()) {
                        autoConnect(true);
                    } else {
                        bluetoothAdapter.enable();
                        mHandler.sendEmptyMessageDelayed(MSG_CHECK_BLE_STATE, 500);
                    }
                    break;
                // network resumed notifications posted by NetworkState
                case MessageModel.MSG_WIFI_CONNECTED:
                case MessageModel.MSG_ETHERNET_CONNECTED:
                    LogUtil.i(TAG, "net resumed");
                    // The jar check does file and network work, so it is moved off this handler
                    // onto the mq_client thread.
                    mqHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkMqJar();
                        }
                    });
                    break;
            }
        }

    };

    public ExecteService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "ExecteService onCreate");
        // Runs before the isServer check, so the foreground notification is shown even when the
        // rest of the setup is skipped.
        silentForegroundNotification();
        // Non-server instances stop here with every handler, thread and NetworkState left null;
        // onDestroy relies on mNetworkState being null to skip their cleanup.
        if (!TelinkMeshApplication.getInstance().isServer()) {
            return;
        }

        jarPath = "/data/data/" + getPackageName() + "/files/";
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        /***************** mq client start  ******************/
        mNetworkState = new NetworkState(this, mHandler);
        // NetworkState is given mHandler, which is how the MSG_WIFI_CONNECTED and
        // MSG_ETHERNET_CONNECTED cases get triggered.
        mNetworkState.start();
        mHandlerThread = new HandlerThread("mq_client");
        mHandlerThread.start();
        mqHandler = new Handler(mHandlerThread.getLooper());

        messageThread = new HandlerThread("message_quene");
        messageThread.start();
        messageHandler = new Handler(messageThread.getLooper());

        /***************** mesh sdk init ******************/
        MeshService.getInstance().init(this, TelinkMeshApplication.getInstance());
        MeshService.getInstance().checkBluetoothState();
        MeshService.getInstance().resetDELState(SharedPreferenceHelper.isDleEnable(this));
        addEventListener();
    }

    /**
     * Broadcasts, restricted to this package, that the plugin jar was freshly placed from assets.
     */
    private void notifyPluginVersion() {
        Intent intent = new Intent("plugin.version.change");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }


    /**
     * Returns false rather than throwing when StartClient.startMqClient fails, so the caller can
     * retry.
     */
    private boolean startMq() {
        boolean result = true;
        try {
            StartClient.startMqClient(this);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    private Runnable mqRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the mq_client thread. On failure it sleeps one second there and reposts
            // itself, so it retries every second until a start succeeds.
            isMqttRunning = startMq();
            if (!isMqttRunning) {
                SystemClock.sleep(1000);
                startClient();
            }
        }
    };

    private void startClient() {
        if (!isMqttRunning) {
            // Removing any queued copy first keeps at most one pending start in the queue when
            // several triggers call this close together.
            mqHandler.removeCallbacks(mqRunnable);
            mqHandler.post(mqRunnable);
        }
    }

    /**
     * Synchronized because it is entered both from the mq_client thread and from a fresh thread
     * started by onStartCommand; the two checks run one after the other.
     */
    private synchronized void checkMqJar() {
        String path = "/data/data/" + getPackageName() + "/files/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String mqPath = path + jarName;
        File mq = new File(mqPath);
        boolean isExist = mq.exists();
        LogUtil.i(TAG, "checkMqJar isExist:  " + isExist);
        // On first run the jar is copied from the APK assets. If the copy fails, isExist stays
        // false and neither a download nor a client start follows.
        if (!isExist) {
            boolean copyresult = copyAssestFile(this, jarName, path, jarName);
            LogUtil.i(TAG, "checkMqJar copyresult:  " + copyresult);
            isExist = copyresult;
            notifyPluginVersion();
        }
        if (isExist) {
            // The local CRC is compared as a decimal string. A file that cannot be read gives "0",
            // which will differ from any non-empty server code and force a download.
            String crccode = "" + checkFileLocal(mqPath);
            LogUtil.i(TAG, "local crccode:  " + crccode);
            // The returned array is read as [0] the server CRC code and [1] the download URL.
            String[] meshVer = InterfaceBiz.getLatestMeshAppVersion(crccode);
            String serverCode = meshVer[0];
            String url = meshVer[1];

            LogUtil.i(TAG, "server crccode:  " + meshVer[0] + ";  url:  " + url);
            // An empty server code counts as up to date, so the local jar is used as is.
            if (CommonUtil.isNotEmpty(serverCode) && !crccode.equals(serverCode)) {
                downloadJar(serverCode, url);
            } else {
                startClient();
            }
        }
    }

    private void downloadJar(String crccode, String url) {
        // The downloader is handed a download subfolder as its work directory, while the final
        // file path points at the live jar location.
        File file = new File(jarPath + "download");
        if (!file.exists()) {
            file.mkdirs();
        }
        FinalFileLoad finalFileLoad = new FinalFileLoad(this);
        Map<String, Long> crc = new HashMap<>();
        // The expected CRC is keyed by URL so the downloader can check the fetched file against
        // the server code.
        crc.put(url, CommonUtil.toLong(crccode));
        DownloadUrlInfo[] downloadInfos = {new DownloadUrlInfo(url, 1, crc)};
        downloadInfos[0].setFileName(jarName);
        downloadInfos[0].setFileLocalPath(jarPath + jarName);
        BaseDownloadInfoCallBack baseDownloadInfoCallBack = new BaseDownloadInfoCallBack(this, new IDownloadInfoCallBack() {
            @Override
            public void onDownloadProgressCallback(long currentCompleteSize, long totalSize) {

            }

            @Override
            public void onDownloadCompleteCallback(String filePath) {
                LogUtil.i(TAG, "onDownloadCompleteCallback path:  " + filePath);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "onDownloadCompleteCallback copy result:  " + filePath);
                        // Every outcome (complete, no space, failure) ends in startClient, so the
                        // client still starts from whatever jar is on disk.
                        startClient();
                        // The UI callback is optional and may be null when no screen has
                        // registered one.
                        if (TelinkMeshApplication.getInstance().getInterfaceUtil().getCheckBackInterface() != null) {
                            LogUtil.v(TAG, "onDownloadCompleteCallback flush ui:  " + filePath);
                            TelinkMeshApplication.getInstance().getInterfaceUtil().getCheckBackInterface().onFlushUi();
                        }
                    }
                }).start();
            }

            @Override
            public void onDownloadSpaceNotEnough(String filePath) {
                startClient();
            }

            @Override
            public void onDownloadFail() {
                LogUtil.i(TAG, "onDownloadFail");
                startClient();
            }


        });
        finalFileLoad.downloadFile(downloadInfos, baseDownloadInfoCallBack, file.getAbsolutePath());
    }

    /**
     * Streams the file through CRC32 in 1 MiB chunks. The result is the unsigned 32-bit checksum
     * held in a long, and 0 when the file cannot be opened or read.
     */
    public static long checkFileLocal(String localPath) {
        long value = 0;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(localPath);
            int bytesRead;
            byte[] buffer = new byte[1024 * 1024];
            CRC32 crc = new CRC32();
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                crc.update(buffer, 0, bytesRead);
            }
            value = crc.getValue();  //用于校验下载的文件是否正确
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.close(inputStream);
        }
        return value;
    }

    /**
     * Returns true only if the whole asset was written and flushed. An existing target file is
     * overwritten, and both streams are closed on every path.
     */
    private boolean copyAssestFile(Context context, String fileName, String targetDir, String targetFileName) {
        InputStream in = null;
        FileOutputStream fos = null;
        boolean res = false;
        try {
            in = context.getAssets().open(fileName);
            fos = new FileOutputStream(targetDir + targetFileName);
            byte[] buf = new byte[1024];
            int len = -1;
            // Stops on a read of 0 or end of stream (-1).
            while ((len = in.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.close(fos);
            Utils.close(in);
        }
        return res;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "=================== onStartCommand");
        // Only the first match is handled, in this order: the auto_connect extra, then the
        // get_device extra, then the CHECK_JAR_VERSION action.
        if (intent != null) {
            if (intent.hasExtra("auto_connect")) {
                boolean reset = intent.getBooleanExtra("auto_connect", false);
                autoConnect(reset);
            } else if (intent.hasExtra("get_device")) {
                if (!isDevicesCompleted) {
                    String accessToken = SharedPreferenceUtil.getString("access_token");
                    if (CommonUtil.isNotEmpty(accessToken)) {
                        getDeviceBySn(TelinkMeshApplication.getInstance().getSn(), accessToken);
                    }
                }
            } else if (CHECK_JAR_VERSION.equals(intent.getAction())) {
                // A plain thread is used here, so this check can overlap a queued one on
                // mq_client; the synchronized checkMqJar keeps them apart.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.v(TAG, "---> CHECK_JAR_VERSION");
                        checkMqJar();
                    }
                }).start();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void performed(Event<String> event) {
        Log.i("xxxx", "performed type:  " + event.getType());
        // Every event is dropped until mesh info is loaded, since the branches below read it.
        if (TelinkMeshApplication.getInstance().getMeshInfo() == null) {
            return;
        }
        if (event.getType().equals("com.telink.ble.mesh.MESH_EMPTY")) {
            MeshLogger.log("MeshDemo#EVENT_TYPE_MESH_EMPTY");
        } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN")) {
            AppSettings.ONLINE_STATUS_ENABLE = MeshService.getInstance().getOnlineStatus();
            Log.i("xxxx", "ONLINE_STATUS_ENABLE:  " + AppSettings.ONLINE_STATUS_ENABLE);
            // When nodes do not report online status by themselves, an on/off get is sent to
            // 0xFFFF, the mesh all-nodes address, with the response limit set to the count of
            // nodes.
            if (!AppSettings.ONLINE_STATUS_ENABLE) {
                MeshService.getInstance().getOnlineStatus();
                int rspMax = TelinkMeshApplication.getInstance().getMeshInfo().getOnlineCountInAll();
                int appKeyIndex = TelinkMeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex();

                OnOffGetMessage message = OnOffGetMessage.getSimple(0xFFFF, appKeyIndex, rspMax);
                MeshService.getInstance().sendMeshMessage(message);
            }
            // 初始化时间
            sendTimeStatus();
            LogUtil.i(TAG, "EVENT_TYPE_AUTO_CONNECT_LOGIN");
        } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")) {
            LogUtil.i(TAG, "EVENT_TYPE_DISCONNECTED");
            // Broadcast within this package so listeners can refresh node state after the link
            // drops.
            Intent intent = new Intent("node_state_change");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED")
                || event.getType().equals("com.telink.sig.mesh.EVENT_TYPE_MESH_RESET")) {
            LogUtil.i(TAG, "EVENT_TYPE_NODE_STATUS_CHANGED");
        } else if (event.getType().equals(OnOffStatusMessage.class.getName())) {
            Intent intent = new Intent("node_state_change");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            LogUtil.i(TAG, "OnOffStatusMessage");
        } else if (event.getType().equals("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN")) {
            NotificationMessage notificationMessage = ((StatusNotificationEvent) event).getNotificationMessage();
            int opcode = notificationMessage.getOpcode();
            LogUtil.i(TAG, String.format("Unknown status notify opcode:%04X", opcode)
                    + " -- params:" + Arrays.bytesToHexString(notificationMessage.getParams()));
            // Forwarding is queued on message_quene, so notifications reach
            // StartClient.sendBleMesh one at a time in arrival order, and a failure is only
            // logged.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        StartClient.sendBleMesh(notificationMessage.getParams());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    private NetworkState mNetworkState;

    /**
     * Waits 1.5 s after login, then sends an unacknowledged time set to all nodes (0xFFFF) with
     * the current TAI time and the local zone offset.
     */
    public void sendTimeStatus() {
        LogUtil.i(TAG, "sendTimeStatus");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rechecked because mesh info may have been cleared during the delay.
                if (TelinkMeshApplication.getInstance().getMeshInfo() == null) {
                    return;
                }
                long currentTime = MeshUtils.getTaiTime();
                int zone = UnitConvert.getZoneOffset();
                int appKeyIndex = TelinkMeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex();
                Log.i("xxxx", "getDefaultAppKeyIndex :  " + appKeyIndex);
                TimeSetMessage timeSetMessage = TimeSetMessage.getSimple(0xFFFF,
                        appKeyIndex,
                        currentTime,
                        zone,
                        1);
                timeSetMessage.setAck(false);
                MeshService.getInstance().sendMeshMessage(timeSetMessage);
            }
        }, 1500);
    }

    /**
     * Runs on its own thread. It sets the access token, fetches hotel data, rebuilds the mesh when
     * the server holds mesh info, then resolves the room for this serial number.
     */
    private void getDeviceBySn(String sn, String accessToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "getDeviceBySn");
                if (CommonUtil.isNotEmpty(accessToken)) {
                    InterfaceBiz.token = accessToken;
                    InterfaceBiz.getHotelList();
                    InterfaceBiz.getHotelInfo();
                    if (InterfaceBiz.mHotelInfo != null) {
                        if (InterfaceBiz.mHotelInfo.isHasServerMeshInfo()) {
                            TelinkMeshApplication.getInstance().initMesh(InterfaceBiz.mHotelInfo.isHasServerMeshInfo(), false, false);
                        }
                    }
                    if (TelinkMeshApplication.getInstance().getMeshInfo() == null) {
                        LogUtil.i(TAG, "getDeviceBySn getmesh info null");
                        return;
                    }
                    currentRoom = InterfaceBiz.getRoomInfoBySn(sn);
                    LogUtil.i(TAG, "getDeviceBySn roomInfo:  " + currentRoom);
                    if (currentRoom != null) {
                        InterfaceBiz.getMeshDeviceList(currentRoom);
                        isDevicesCompleted = true;
                    }

                    // Any pending poll is replaced by one immediate poll, so repeated lookups do
                    // not stack Bluetooth checks. The poll runs even when no room was found, and
                    // autoConnect then returns early.
                    if (mHandler.hasMessages(MSG_CHECK_BLE_STATE)) {
                        mHandler.removeMessages(MSG_CHECK_BLE_STATE);
                    }
                    mHandler.sendEmptyMessage(MSG_CHECK_BLE_STATE);
                }
            }
        }).start();
    }

    /**
     * 静默，从8.0开启
     */
    private void silentForegroundNotification() {

        NotificationManager mNM = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Only on API 26 and later, where a notification channel must exist before the
        // notification is posted; on older systems the service is not made foreground here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNM != null) {
            String NOTIFICATION_CHANNEL_ID = "MeshMq";//这两个字符串自定义就好
            String channelName = "one";
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            mNM.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher).build();
            startForeground(1, notification);
        }
    }

    private void startForeground() {
        String status = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            status = "Mesh_Service";
        }
        Notification notification = new NotificationCompat.Builder(this, status)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(1, notification);
    }

    /**
     * Each type registered here has a matching branch in performed.
     */
    private void addEventListener() {
        TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN", this);
        TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this);
        TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.MESH_EMPTY", this);
        TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this);
        TelinkMeshApplication.getInstance().addEventListener(OnOffStatusMessage.class.getName(), this);
        TelinkMeshApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN", this);
    }

    /**
     * Does nothing unless a room is known, Bluetooth is on and mesh info is loaded. With reset
     * set, the room's app and net keys replace the current ones before the mesh configuration is
     * built from them.
     */
    public void autoConnect(boolean reset) {
        if (currentRoom == null) {
            return;
        }
        if (bluetoothAdapter.isEnabled() && TelinkMeshApplication.getInstance().getMeshInfo() != null) {
            if (reset) {
                TelinkMeshApplication.getInstance().setCurrentAppKey(currentRoom.getAppKey());
                TelinkMeshApplication.getInstance().setCurrentNetKey(currentRoom.getNetKey());
            }
            MeshConfiguration meshConfig = TelinkMeshApplication.getInstance().getMeshInfo().convertToConfiguration();
            MeshService.getInstance().setupMeshNetwork(meshConfig);
            AutoConnectParameters connectParams = new AutoConnectParameters();
            MeshService.getInstance().autoConnect(connectParams);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mNetworkState is non-null only after the server path of onCreate ran, so it guards all
        // cleanup of the threads, listener and mesh service.
        if (mNetworkState != null) {
            mNetworkState.stop();
            MeshService.getInstance().clear();
            TelinkMeshApplication.getInstance().removeEventListener(this);
            mHandler.removeMessages(MSG_CHECK_BLE_STATE);
            mHandlerThread.quit();
            messageThread.quit();
        }
        LogUtil.i(TAG, "ExecteService onDestroy");
    }
}
