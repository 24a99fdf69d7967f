/*
 * Sends the two debug broadcasts to the app and checks, through the saved log file, that each one
 * changes which levels LogUtil writes.
 */
package com.valvilin.tool.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.smart.localfile.LocalFileCRUDUtils;
import com.valvilin.tool.log.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogStartReceiverTest {

    /** Job 22: com.lz.open.debug makes the app's log save every level, com.lz.close.debug only warnings and errors. */
    @Test
    public void debugBroadcastsSwitchTheSaveLevel() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.lz.open.debug"));
        // Idling the main looper delivers the broadcast to its receiver. Without this step the
        // save level would not change before the next log call.
        shadowOf(Looper.getMainLooper()).idle();
        LogUtil.v("Debug", "verbose after open");

        app.sendBroadcast(new Intent("com.lz.close.debug"));
        shadowOf(Looper.getMainLooper()).idle();
        LogUtil.i("Debug", "info after close");
        LogUtil.w("Debug", "warning after close");

        // The whole file at LogUtil's path is read back, so entries from both phases are checked
        // together.
        String log = LocalFileCRUDUtils.readFile(LogUtil.getPath());
        assertTrue(log.contains("verbose after open"));
        assertFalse(log.contains("info after close"));
        assertTrue(log.contains("warning after close"));
    }
}
