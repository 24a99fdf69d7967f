/*
 * Sets LogUtil's save level from a broadcast: the open action sets LogUtil.LEVEL_V, the close
 * action sets LogUtil.LEVEL_W, and a null intent or any other action leaves the level unchanged.
 */
package com.valvilin.tool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvilin.tool.log.LogUtil;

/**
 * 用于开启或关闭日志开关广播接收器
 * 在命令行：执行该广播的命令行为 adb shell am broadcast -a com.lz.open.debug(开启日志)
 * adb shell am broadcast -a com.lz.close.debug(关闭日志)
 * 分别对应Action为：com.lz.open.debug，com.lz.close.debug
 * 收到后调用 LogUtil.setSaveLevel(1) 开启日志，LogUtil.setSaveLevel(4) 关闭日志
 */

public class LogStartReceiver extends BroadcastReceiver {

    /**
     * onReceive compares actions exactly, so these strings must equal both the actions the
     * receiver is registered for and the ones the sender broadcasts.
     */
    public static final String LZ_OPEN_DEBUG_ACTION = "com.lz.open.debug";
    public static final String LZ_CLOSE_DEBUG_ACTION = "com.lz.close.debug";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (LZ_OPEN_DEBUG_ACTION.equals(action)) {
                LogUtil.setSaveLevel(LogUtil.LEVEL_V);
            } else if (LZ_CLOSE_DEBUG_ACTION.equals(action)) {
                LogUtil.setSaveLevel(LogUtil.LEVEL_W);
            }

        }

    }
}
