/*
 * Binds to a remote IDevice service, chosen by intent action and package, and hands callers its
 * binder interface. getAsInterface binds lazily under a lock, then polls for up to five seconds
 * until the connection callback sets the shared volatile asInterface. A disconnect clears that
 * field so the next call binds again. unBindService releases the binding only while isBind is set.
 */
package com.smart.biz;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lzui.device.aidl.IDevice;

public class DeviceInfoBiz {
    private String TAG = "DeviceInfoBiz";
    private Context mContext;
    private boolean isBind = false;
    /**
     * Written by the connection callback and read by the polling loop; volatile makes the
     * callback's write visible to the waiting thread.
     */
    private volatile IDevice asInterface;

    public DeviceInfoBiz(Context context) {
        mContext = context;
    }

    public IDevice getAsInterface() {
        if (asInterface == null) {
            synchronized (this) {
                // The second check inside the lock keeps concurrent callers from binding twice.
                if (asInterface == null) {
                    boolean result = bindAIDLService();
                    Log.i(TAG, "getAsInterface result " + result);
                    if (result) {
                        isBind = true;
                        checkServiceConnected();
                    } else {
                        isBind = false;
                    }
                }
            }
        }
        return asInterface;
    }

    private void checkServiceConnected() {
        long startTime = System.currentTimeMillis();
        // Polls every 50 ms for at most 5000 ms; if no connection arrives in time, the caller gets
        // null while isBind stays true.
        while (asInterface == null && System.currentTimeMillis() - startTime < 5000) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "checkServiceConnected asInterface " + asInterface);
    }


    public boolean bindAIDLService() {
        Intent intent = new Intent();
        intent.setAction("com.lzui.idevice.impl");
        intent.setPackage("com.lzui.devicecheck");
        // Returns whether the bind request was accepted; the interface itself arrives later
        // through onServiceConnected.
        return mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    public void unBindService() {
        if (isBind) {
            mContext.unbindService(conn);
            isBind = false;
        }
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            asInterface = IDevice.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the interface makes the next getAsInterface call bind again. The binding
            // itself stays registered, so isBind stays set for unBindService.
            asInterface = null;
        }
    };

}
