/*
 * Watches Wi-Fi state, connectivity, signal-strength and PPPoE broadcasts and turns them into
 * MessageModel messages on the Handler given to the constructor. The receiver keeps the last
 * connected link type in netType, so a later disconnect can report which link dropped. start()
 * registers the receiver and stop() unregisters it, and stop does this only when start ran since
 * the last stop. The static helpers ask ConnectivityManager for the active network's type and
 * availability, whether any network is connected, and, from API 23, whether the active network is
 * validated.
 */
package com.telink.ble.mesh.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import com.valvilin.tool.log.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 网络状态
 */

public class NetworkState {

    private final Context        mContext;
    private ConnectivityManager  mConnManager;
    private Handler              mHandler;
    public static final String   TAG              = NetworkState.class.getSimpleName();
    private final IntentFilter   mIntentFilter;
    private static boolean isDelayShow = false;
    /**
     * Set by start() and cleared by stop() through compareAndSet, so unregisterReceiver runs at
     * most once per start and a stop without a start does nothing.
     */
    private final AtomicBoolean  isRegistered     = new AtomicBoolean(false);
    private BroadcastReceiver    mReceiver        = null;
    /**
     * Last link type reported as connected, or -1 for none; a disconnect reads it to choose the
     * message and then clears it.
     */
    private int                  netType          = -1;

    public NetworkState(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
        mConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // The PPPoE action is given as a literal string; its "pppoe_state" extra is read in
        // onReceive.
        mIntentFilter.addAction("android.net.pppoe.PPPOE_STATE_CHANGED");
        mContext.registerReceiver(mReceiver, mIntentFilter);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // This runs for every action, RSSI changes included. So the check below can send
                // MSG_WIFI_UNCONNECTED again on each signal-strength broadcast while Wi-Fi is on with no
                // usable network.
                boolean isConnected = isNetworkConnected(context);
                LogUtil.i(TAG, "onReceive action = " + action);
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // wifi已打开但没有可用网络，提示断网
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && !isConnected) {
                    mHandler.sendEmptyMessage(MessageModel.MSG_WIFI_UNCONNECTED);
                }
                // For a connection, Wi-Fi is reported after 2000 ms, and ethernet or mobile after
                // 3000 ms; any other type sends nothing and leaves netType unchanged.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    boolean isWifiConnected = isWifiConnected(context);
                    int connectedType = getConnectedType(context);
                    LogUtil.i(TAG, "onReceive isConnected = " + isConnected + " isWifiConnected = " + isWifiConnected + " connectedType = " + connectedType);
                    if (isConnected) {
                        // 判断wifi是否连接状态
                        if (isWifiConnected && connectedType == ConnectivityManager.TYPE_WIFI) {
                            mHandler.sendEmptyMessageDelayed(MessageModel.MSG_WIFI_CONNECTED, 2000);
                            netType = connectedType;
                        } else if (connectedType == ConnectivityManager.TYPE_ETHERNET) {
                            mHandler.sendEmptyMessageDelayed(MessageModel.MSG_ETHERNET_CONNECTED, 3000);
                            netType = connectedType;
                        } else if (connectedType == ConnectivityManager.TYPE_MOBILE) {
                            // Mobile data is reported with the same ethernet message and delay,
                            // and it is remembered as TYPE_MOBILE.
                            mHandler.sendEmptyMessageDelayed(MessageModel.MSG_ETHERNET_CONNECTED, 3000);
                            netType = connectedType;
                        }
                    } else {
                        // 网络已经断开
                        if (netType == ConnectivityManager.TYPE_WIFI) {
                            mHandler.sendEmptyMessage(MessageModel.MSG_WIFI_UNCONNECTED);
                            netType = -1;
                        } else if (netType == ConnectivityManager.TYPE_ETHERNET) {
                            mHandler.sendEmptyMessage(MessageModel.MSG_ETHERNET_UNCONNECTED);
                            netType = -1;
                        }
                    }
                } else if ("android.net.pppoe.PPPOE_STATE_CHANGED".equals(action)) {
                    // The state defaults to 3 when the extra is absent, and only the value 1
                    // queues the delayed ethernet message.
                    int mPppoeState = intent.getIntExtra("pppoe_state", 3);
                    if (mPppoeState == 1) {
                        LogUtil.d("pppoe has connected ,need reUpgrade");
                        // PPPOE拨号连接上网需要，3秒再发补发消息！
                        mHandler.sendEmptyMessageDelayed(MessageModel.MSG_ETHERNET_CONNECTED, 3000);
                    }
                }
            }
        };
    }

    /**
     * 获取当前网络类型
     * @param context
     * @return 网络类型
     */
    public static int getConnectedType(Context context) {
        // Returns -1 for a null context, for no active network, or for one that is not available;
        // otherwise it returns a type such as TYPE_WIFI.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }

    /**
     * 判断当前手机是否有可用的网络
     */
    public static boolean isNetworkConnected(Context context) {
        // isAvailable tells whether connectivity is possible on the active network, which is not
        // the same as being connected; a null context or no active network gives false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 判断当前手机wifi是否有可用的网络
     */
    private boolean isWifiConnected(Context context) {
        // This reads the Wi-Fi NetworkInfo whether or not Wi-Fi is the active network, so the
        // receiver also requires connectedType to be TYPE_WIFI.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取当前手机wifi的连接状态
     */
    private NetworkInfo.State getWifiConnectState(Context context) {
        // Every state other than CONNECTED, CONNECTING included, is returned as DISCONNECTED.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State mWifiState = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (null != mWifiState && mWifiState.equals(NetworkInfo.State.CONNECTED)) {
                return NetworkInfo.State.CONNECTED;
            }
            return NetworkInfo.State.DISCONNECTED;
        }
        return NetworkInfo.State.DISCONNECTED;
    }

    public void start() {
        // Each call registers again and sets the flag.
        mContext.registerReceiver(mReceiver, mIntentFilter);
        isRegistered.set(true);
    }

    public static void setIsDelayShow(boolean isDelayShow) {
        // The field is static, so one value is shared by all instances.
        NetworkState.isDelayShow = isDelayShow;
    }

    public void stop() {
        if (isRegistered.compareAndSet(true, false)) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Returns true when any network, not just the active one, reports CONNECTED.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * No packet is sent: from API 23 the result is the NET_CAPABILITY_VALIDATED flag of the active
     * network, and no active network gives null capabilities and so false; older versions fall
     * back to isNetworkAvailable.
     */
    public static final boolean ping(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Android M 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (networkCapabilities != null) {
                // 23+，以这种方式判断的网络
                return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            } else {
                return false;
            }
        } else {
            return isNetworkAvailable(context);
        }
    }

}
