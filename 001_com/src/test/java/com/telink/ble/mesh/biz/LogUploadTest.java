/*
 * Runs the log upload path end to end. The login screen's link starts the upload screen, the click
 * zips the app's files folder and posts it to the support server, and the server's answer is shown
 * in a text view. The test then unpacks the posted bytes to find LogUtil's log file inside. It
 * also checks that the temporary archive was removed.
 */
package com.telink.ble.mesh.biz;

import android.content.Intent;
import android.widget.TextView;

import com.telink.ble.mesh.AppTestSupport;
import com.telink.ble.mesh.demo.R;
import com.valvilin.tool.log.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.StandInServers;

import static com.telink.ble.mesh.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    /**
     * Job 4: the login screen's link opens the upload screen, which zips the app's files folder, with the log LogUtil
     * writes there, posts it to the log server and shows the answer.
     */
    @Test
    public void logsAreZippedPostedAndTheAnswerShown() throws Exception {
        StandInServers servers = AppTestSupport.servers();
        // Resets static app state and binds device info before the screen is built, since the
        // activity reads both when it starts.
        AppTestSupport.freshApp("A8C3B2D10101");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.tv_upload_log).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        // Robolectric records started activities without creating them, so the upload screen is
        // built from the captured intent.
        LogUploadActivity upload = Robolectric.buildActivity(LogUploadActivity.class, open).setup().get();
        upload.findViewById(R.id.btn_start_upload).performClick();
        TextView result = upload.findViewById(R.id.tv_log_upload_result);
        // The waiting text is set at once on click, before any answer arrives.
        assertEquals("日志上传中，请稍候...", result.getText().toString());

        assertTrue(waitFor(() -> result.getText().toString().contains("\"result\":true")));
        assertTrue(result.getText().toString().contains("log received: log.rar"));
        String archived = null;
        // lastLog holds the bytes of the last posted archive. The loop keeps the entry whose name
        // matches LogUtil's log file.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(servers.supportServer.lastLog()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals(new File(LogUtil.getPath()).getName())) {
                    archived = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        // The log line naming the archive path must be inside the archive, so the log was written
        // before zipping. The message shows the whole log if the check fails.
        assertTrue(archived, archived.contains("uploadLogs crashPath:  /data/data/com.telink.ble.mesh.demo/log.rar"));
        // The archive at that path is expected to be gone once the upload finishes.
        assertFalse(new File("/data/data/com.telink.ble.mesh.demo/log.rar").exists());
    }
}
