/*
 * Fetches a device-information record from a remote bound service through the IDevice interface
 * and keeps it in one shared, lazily created instance. The blocking path runs getDeviceInfo and
 * then a fresh Connector. The Connector binds, waits on a latch until onServiceConnected packs the
 * remote values into a DeviceInfo, and unbinds. The asynchronous connect path queues listeners and
 * starts at most one worker thread at a time; that worker runs the blocking path and hands the
 * same result to every queued listener. A cached result is replaced only when a caller passes
 * force.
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
 * 远程服务 {@link com.lzui.device.aidl.IDevice} 调用类.<br/>
 * <p>该工具类提供两种方法
 *
 * <ul>服务绑定 connect... 异步调用, 获取到设备信息后取消绑定
 * <li>{@link DeviceInfoMgrDs#connect(Context, OnDeviceInfoListener)}
 * <li>{@link DeviceInfoMgrDs#connect(Context, boolean, OnDeviceInfoListener)}
 * </ul>
 *
 * <ul>主动调用 getDeviceInfo... 同步调用, 务必在子线程
 * <li>{@link DeviceInfoMgrDs#getDeviceInfo(Context)}
 * <li>{@link DeviceInfoMgrDs#getDeviceInfo(Context, boolean)}
 * </ul>
 */
public class DeviceInfoMgrDs {
    private static final String TAG = "DeviceInfoMgr";

    /**
     * Receives the fetched record. It runs on the caller's thread when the cache already holds a
     * value, and on the worker thread otherwise. It may receive null when every bind attempt
     * failed.
     */
    public interface OnDeviceInfoListener {
        void onResult(DeviceInfo info);
    }

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile DeviceInfoMgrDs sInstance = null;
    /**
     * Last successful result. It stays null until a fetch succeeds, so a failed fetch is retried
     * on the next call instead of being cached.
     */
    private volatile DeviceInfo mCache = null;
    /**
     * Listeners waiting for the running worker. The add and the snapshot-and-clear both
     * synchronize on this list, so no listener is lost between them.
     */
    private CopyOnWriteArrayList<OnDeviceInfoListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Set by the one caller whose compareAndSet succeeds, and reset by the worker inside the same
     * lock that clears the list.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false); // 执行标志位

    private DeviceInfoMgrDs() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static DeviceInfoMgrDs getInstance() {
        if (sInstance == null) {
            synchronized (DeviceInfoMgrDs.class) {
                if (sInstance == null) {
                    sInstance = new DeviceInfoMgrDs();
                }
            }
        }
        return sInstance;
    }

    /**
     * 服务绑定, 异步获取设备信息, 获取成功后取消绑定
     *
     * @param context  必填 上下文
     * @param listener 获取设备信息后的结果回调
     */
    public void connect(Context context, OnDeviceInfoListener listener) {
        connect(context, false, listener);
    }

    /**
     * 服务绑定, 异步获取设备信息, 获取成功后取消绑定<br/>
     *
     * @param context  必填 上下文
     * @param force    是否强制重新绑定服务
     * @param listener 获取设备信息后的结果回调
     */
    public void connect(final Context context, final boolean force,
                        OnDeviceInfoListener listener) {
        Log.i(TAG, "connect force " + force);
        // 获取过缓存, 回调本次的listener
        DeviceInfo cache = mCache;
        // With a cached value and no force, the listener runs synchronously on the calling thread
        // and no thread is started. With force, the cache is bypassed here and cleared later
        // inside getDeviceInfo.
        if (cache != null && !force) {
            if (listener != null) {
                listener.onResult(cache);
            }
            return;
        }

        // 添加listener进入缓存列表, (先进先回调); 加锁, 不与线程的取出清空交错
        if (listener != null) {
            synchronized (mListeners) {
                mListeners.add(listener);
            }
        }

        // 不需要二次启动线程, 返回(等待正在运行的线程回调)
        if (!mIsRunning.compareAndSet(false, true)) {
            Log.i(TAG, "running, return");
            return;
        }

        // 启动线程, 防止阻塞UI线程
        Log.i(TAG, "prepare get device info");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "start get device info");
                // Blocks for up to several seconds; running it off the main thread keeps the
                // main-thread check in getDeviceInfo from throwing.
                DeviceInfo info = getDeviceInfo(context, force);

                List<OnDeviceInfoListener> listeners;
                // Listeners are called afterwards on a copy, outside the lock, so a slow listener
                // cannot stop new callers from queueing.
                synchronized (mListeners) {
                    listeners = new ArrayList<>(mListeners);
                    mListeners.clear();

                    // 重置运行时标志符, 此后加入的listener由新线程回调
                    mIsRunning.set(false);
                }

                // 列表扫描, 依次回调
                for (OnDeviceInfoListener tmp : listeners) {
                    tmp.onResult(info);
                }

                Log.i(TAG, "end get device info");
            }
        }).start();
    }

    /**
     * 获取设备信息, 务必在子线程调用
     *
     * @param context 上下文
     */
    public DeviceInfo getDeviceInfo(Context context) {
        return getDeviceInfo(context, false);
    }

    /**
     * @param context 上下文
     * @param force   是否强制重新绑定服务
     */
    public DeviceInfo getDeviceInfo(Context context, boolean force) {
        // Both checks throw before any state changes, so a rejected call leaves the cache
        // untouched.
        if (context == null) {
            throw new RuntimeException("param context cannot be null.");
        }

        if (isMainThread()) {
            throw new RuntimeException("this method should run on child thread.");
        }

        Log.i(TAG, "getDeviceInfo force " + force);

        // Example: two concurrent calls without force and with an empty cache both reach the lock.
        // The first binds and stores the result; the second rereads mCache inside the lock and
        // returns it without binding.
        if (force) mCache = null;
        DeviceInfo info = mCache;
        if (info == null) {
            synchronized (this) {
                info = mCache;
                if (info == null) {
                    Connector connector = new Connector(context);
                    info = connector.connect();
                    mCache = info;
                }
            }
        }
        return info;
    }

    /**
     * 是否是UI线程
     */
    private boolean isMainThread() {
        // myLooper returns null on a thread without a looper, which never equals the main looper,
        // so only the main thread matches.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 设备信息收集 连接器
     */
    private static class Connector {

        private Context mContext;

        public Connector(Context context) {
            mContext = context;
        }

        private DeviceInfo mInfo;
        /**
         * A new latch is made for each attempt in connect. onServiceConnected counts it down only
         * after setting mInfo, so a successful await guarantees the waiting thread sees the packed
         * result.
         */
        private CountDownLatch mCountDownLatch;

        /**
         * Android delivers these callbacks on the main thread, which is why the waiting fetch must
         * run elsewhere: a wait on the main thread would block the very callback that releases it.
         */
        private ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, "onServiceConnected " + Thread.currentThread().getName());
                // 获取Service数据
                IDevice iDevice = IDevice.Stub.asInterface(service);
                // pack returns null if any remote getter throws, which leaves mInfo null so that
                // connect tries again.
                mInfo = pack(iDevice);

                Log.w(TAG, "success get device info. " + mInfo);

                // 计数减一, 取消等待状态
                if (mCountDownLatch != null) {
                    mCountDownLatch.countDown();
                }

                // 解除绑定
                mContext.unbindService(conn);

                Log.i(TAG, "unbindService");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, "onServiceDisconnected");
            }
        };

        /**
         * Tries up to five binds. Each waits at most 3 seconds, and a 200 ms pause follows each
         * unsuccessful attempt, so the worst case is about 5 × 3.2 = 16 seconds before null is
         * returned. A bindService that returns false ends the loop at once with null, without
         * retrying.
         */
        private DeviceInfo connect() {
            for (int i = 0; i < 5; i++) {
                try {
                    Log.i(TAG, "connect bindService ");
                    Intent intent = new Intent();
                    intent.setAction("com.lzui.idevice.impl");
                    intent.setPackage("hs.device.info");

                    // 计数初始化
                    mCountDownLatch = new CountDownLatch(1);

                    boolean rst = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
                    if (!rst) {
                        Log.e(TAG, "绑定失败");
                        return null;
                    } else {
                        // 阻塞线程, 等待服务返回; 超时则解除绑定
                        if (!mCountDownLatch.await(3, TimeUnit.SECONDS)) {
                            // Unbinding on timeout releases this binding so the next attempt
                            // starts from a fresh bind.
                            mContext.unbindService(conn);
                        }
                        if (mInfo != null) {
                            return mInfo;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait is logged and the loop moves on to the pause and the
                    // next attempt.
                    Log.e(TAG, "获取sn异常", e);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        /**
         * 打包数据
         */
        private DeviceInfo pack(IDevice device) {
            // All getters run inside one try, so a RemoteException from any of them discards the
            // partly filled record and yields null.
            try {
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
     * 设备信息实体类
     */
    public static class DeviceInfo {

        /**
         * Filled only by pack, each field straight from the matching remote getter; with no
         * setters, a returned record keeps its values.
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
            // Used by the success log in onServiceConnected; a null field prints as null inside
            // the quotes.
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
}
