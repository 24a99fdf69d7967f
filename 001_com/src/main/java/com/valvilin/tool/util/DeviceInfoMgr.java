/*
 * Reads device identity fields from a remote IDevice service by binding to it, and caches the
 * result in a process-wide singleton. connect is the asynchronous path: it queues listeners and,
 * guarded by mIsRunning, starts one worker thread at a time that calls getDeviceInfo and hands the
 * result to every queued listener. getDeviceInfo is the blocking path: it refuses the main thread,
 * then, under the instance lock, has a fresh Connector bind to the service. The Connector waits up
 * to 3 s for onServiceConnected to fill in the data and retries up to five times. A failed fetch
 * caches null, so the next call tries again.
 */
package com.valvilin.tool.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.lzui.device.aidl.IDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 获取设备信息
 * 
 */

public class DeviceInfoMgr {
    private static final String TAG = "DeviceInfoMgr";

    /**
     * True from the compareAndSet in connect until the worker clears the queue, so at most one
     * worker fetches at a time.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    /**
     * Listeners waiting for the running or the next fetch; each is called once and then dropped.
     */
    private CopyOnWriteArrayList<OnDeviceInfoListener> mListeners = new CopyOnWriteArrayList<OnDeviceInfoListener>();
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile DeviceInfoMgr sInstance;
    /**
     * Null both before the first fetch and after a failed or forced one; shared by connect and
     * getDeviceInfo.
     */
    private volatile DeviceInfo mCache;

    private DeviceInfoMgr() {
    }

    public static DeviceInfoMgr getInstance() {
        if (sInstance == null) {
            synchronized (DeviceInfoMgr.class) {
                if (sInstance == null) {
                    sInstance = new DeviceInfoMgr();
                }
            }
        }
        return sInstance;
    }

    public void connect(final Context context, OnDeviceInfoListener listener) {
        connect(context, false, listener);
    }

    public void connect(final Context context, final boolean force, OnDeviceInfoListener listener) {
        Log.i(TAG, "connect force " + force);
        // Without force, a cached result skips the worker; a cached null counts as missing and
        // triggers a fetch.
        if (mCache == null || force) {
            if (listener != null) {
                // Added before the running check, so a fetch already in progress can also serve
                // this listener. The lock keeps the add out of the worker's take-and-clear.
                synchronized (mListeners) {
                    mListeners.add(listener);
                }
            }
            if (mIsRunning.compareAndSet(false, true)) {
                Log.i(TAG, "prepare get device info");
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "start get device info");
                        // Passing force through clears the shared cache inside getDeviceInfo, so a
                        // forced connect really fetches again.
                        DeviceInfo info = getDeviceInfo(context, force);
                        List<OnDeviceInfoListener> listeners;
                        synchronized (mListeners) {
                            listeners = new ArrayList<OnDeviceInfoListener>(mListeners);
                            mListeners.clear();
                            // Reset only after the listeners are cleared, so a new fetch starts with
                            // an empty list. A listener added from now on starts its own fetch.
                            mIsRunning.set(false);
                        }
                        for (OnDeviceInfoListener tmp : listeners) {
                            // Callbacks run on the worker thread, not the main thread, and info is
                            // null when every bind attempt failed.
                            tmp.onResult(info);
                        }
                        Log.i(TAG, "end get device info");
                    }
                });
                thread.start();
            } else {
                // A listener queued above still gets this running fetch's result; a null listener
                // passed while a fetch runs gets nothing.
                Log.i(TAG, "running, return");
            }
        } else {
            if (listener != null) {
                // Served synchronously on the caller's thread, unlike the fetch path.
                listener.onResult(mCache);
            }
        }
    }

    /**
     * 同步获取DeviceInfo
     * 
     * @param context 上下文
     */
    public DeviceInfo getDeviceInfo(Context context) {
        return getDeviceInfo(context, false);
    }

    /**
     * 同步获取DeviceInfo
     * 
     * @param context 上下文
     * @param force 是否忽略缓存重新获取
     * @return 设备信息，获取失败时为null
     */
    public DeviceInfo getDeviceInfo(Context context, boolean force) {
        if (context == null) {
            throw new RuntimeException("param context cannot be null.");
        }
        // ServiceConnection callbacks arrive on the main thread, so waiting there would block the
        // very callback the latch needs until each 3 s wait times out.
        if (isMainThread()) {
            throw new RuntimeException("this method should run on child thread.");
        }
        Log.i(TAG, "getDeviceInfo force " + force);
        if (force) {
            // Clearing the shared cache makes concurrent callers without force fetch again as
            // well.
            mCache = null;
        }
        DeviceInfo info = mCache;
        if (info == null) {
            // Double check inside the lock, so only one thread binds and the others reuse its
            // result. The local copy is what is returned, so a forced reset meanwhile cannot turn it
            // into null.
            synchronized (this) {
                info = mCache;
                if (info == null) {
                    // A fresh Connector per fetch keeps its latch and received data apart from
                    // those of earlier fetches.
                    Connector connector = new Connector(context);
                    info = connector.connect();
                    mCache = info;
                }
            }
        }
        return info;
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Connector
     */
    private static class Connector {
        private Context mContext;
        /**
         * Replaced on every bind attempt; onServiceConnected counts down whichever latch is
         * current.
         */
        private CountDownLatch mCountDownLatch;
        /**
         * Written by onServiceConnected and read by connect after the latch releases; it stays
         * null when pack fails.
         */
        private DeviceInfo mInfo;

        public Connector(Context context) {
            mContext = context;
        }

        /**
         * 绑定服务获取设备信息，每次最多等待3s
         * 
         * @return 设备信息，失败时为null
         */
        private DeviceInfo connect() {
            DeviceInfo result = null;

            // The worst case is five attempts of a 3 s wait plus a 200 ms pause, about 16 s in
            // total; success breaks out before the pause.
            for (int i = 0; i < 5; i++) {// 最多bindService 5次，
                try {
                    Log.i(TAG, "connect bindService ");
                    Intent commandService = new Intent();
                    commandService.setAction("com.lzui.idevice.impl");
                    commandService.setPackage("com.lzui.devicecheck");
                    mCountDownLatch = new CountDownLatch(1);
                    // bindService returning false means the service cannot be found or bound, and
                    // the method gives up at once without retrying.
                    boolean rst = mContext.bindService(commandService, conn, Context.BIND_AUTO_CREATE);
                    if (!rst) {
                        Log.e(TAG, "绑定失败");
                        return null;
                    }
                    // Only mInfo decides success. A timed-out attempt unbinds, as the connection
                    // would have, and binds again.
                    if (!mCountDownLatch.await(3, TimeUnit.SECONDS)) {
                        mContext.unbindService(conn);
                    }
                    if (mInfo != null) {
                        result = mInfo;
                        break;
                    }
                } catch (InterruptedException e) {
                    // The interrupt is logged and the loop carries on to the next attempt;
                    // throwing the exception has already cleared the interrupt flag.
                    Log.e(TAG, "获取sn异常", e);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            return result;
        }

        /**
         * One connection object is reused for every attempt, so each unbind releases the current
         * binding.
         */
        private ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG,"onServiceDisconnected");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, "onServiceConnected "+ Thread.currentThread().getName());
                IDevice device = IDevice.Stub.asInterface(service);
                // pack makes the remote calls on the callback thread; a RemoteException leaves
                // mInfo null while the latch still releases, which lets connect retry.
                mInfo = pack(device);
                Log.w(TAG, "success get device info. "+mInfo);
                if (mCountDownLatch != null) {
                    mCountDownLatch.countDown();
                }
                // Unbinding right after reading drops the binding on every attempt, so the service
                // is held only briefly.
                mContext.unbindService(conn);
                Log.i(TAG, "unbindService");
            }
        };

        private DeviceInfo pack(IDevice device) {
            try {
                // Any RemoteException aborts the whole pack and gives null instead of a partly
                // filled object.
                DeviceInfo info = new DeviceInfo();
                info.sn = device.getSn();
                info.apprresult = device.getApprresult();
                info.boardName = device.getBoardName();
                info.gdid = device.getGDID();
                info.ic = device.getIC();
                info.mac = device.getMac();
                info.wifiMac = device.getWifiMac();
                info.model = device.getModel();
                info.osVersion = device.getOsVersion();
                info.reserved = device.getReserved();
                info.softwareVersion = device.getSoftwareVersion();

                return info;
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Device Info
     */
    public static class DeviceInfo {
        /**
         * Set only by pack; the private constructor keeps creation inside this class, and callers
         * get read-only getters.
         */
        private String sn;
        private String apprresult;
        private String boardName;
        private String gdid;
        private String ic;
        private String mac;
        private String wifiMac;
        private String model;
        private String osVersion;
        private String reserved;
        private String softwareVersion;

        private DeviceInfo() {

        }

        public String getSn() {
            return sn;
        }

        public String getWifiMac() {
            return wifiMac;
        }

        public String getApprresult() {
            return apprresult;
        }

        public String getBoardName() {
            return boardName;
        }

        public String getGdid() {
            return gdid;
        }

        public String getIc() {
            return ic;
        }

        public String getMac() {
            return mac;
        }

        public String getModel() {
            return model;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getReserved() {
            return reserved;
        }

        public String getSoftwareVersion() {
            return softwareVersion;
        }

        @Override
        public String toString() {
            // Used by the success log in onServiceConnected, so every field, including sn and both
            // MAC addresses, reaches logcat.
            return "DeviceInfo{" +
                    "sn='" + sn + '\'' +
                    ", apprresult='" + apprresult + '\'' +
                    ", boardName='" + boardName + '\'' +
                    ", gdid='" + gdid + '\'' +
                    ", ic='" + ic + '\'' +
                    ", mac='" + mac + '\'' +
                    ", wifiMac='" + wifiMac + '\'' +
                    ", model='" + model + '\'' +
                    ", osVersion='" + osVersion + '\'' +
                    ", reserved='" + reserved + '\'' +
                    ", softwareVersion='" + softwareVersion + '\'' +
                    '}';
        }
    }

    /**
     * OnDeviceInfoListener
     */
    public interface OnDeviceInfoListener {
        /**
         * onResult
         * 
         * @param info 设备信息，获取失败时为null
         */
        void onResult(DeviceInfo info);
    }
}
