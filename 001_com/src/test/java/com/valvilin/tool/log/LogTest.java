package com.valvilin.tool.log;

import android.app.Application;

import com.smart.localfile.LocalFileCRUDUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 23: the file log gets a header and the entries at or above the save level, logcat gets those above the print level. */
    @Test
    public void logUtilSavesEntriesAtOrAboveTheSaveLevel() {
        LogUtil.init(app, "job23", LogUtil.LEVEL_D, LogUtil.LEVEL_I);
        LogUtil.d("Tag", "only printed");
        LogUtil.i("Tag", "saved info");
        LogUtil.e("Tag", "saved error", new IllegalStateException("boom"));

        String log = LocalFileCRUDUtils.readFileData(new File(app.getFilesDir(), "job23.log"));
        assertTrue(log.startsWith("=====") && log.contains("Version: "));
        assertTrue(log.contains("[info] [Log_Tag] ") && log.contains("saved info"));
        assertTrue(log.contains("[error] [Log_Tag] ") && log.contains("IllegalStateException: boom"));
        assertFalse(log.contains("only printed"));
        assertTrue(logcatHas("Log_Tag", "only printed"));
    }

    /** Levels are clamped into V..NONE; NONE turns saving off; a file at the size cap is cleared before the next entry. */
    @Test
    public void levelsClampAndTheSizeCapClearsTheFile() {
        LogUtil.init(app, "rules", 0, 9);
        LogUtil.e("off");
        File file = new File(app.getFilesDir(), "rules.log");
        assertFalse(LocalFileCRUDUtils.readFileData(file).contains("off"));
        assertTrue(logcatHas("Log_", "off"));

        LogUtil.setSaveLevel(LogUtil.LEVEL_V);
        LogUtil.setFileSize(10);
        LogUtil.v("after cap");
        String log = LocalFileCRUDUtils.readFileData(file);
        assertTrue(log.startsWith("=====") && log.contains("清理文件"));
        assertFalse(log.contains("Version: "));
        assertTrue(log.contains("[verbose]") && log.contains("after cap"));
        LogUtil.setFileSize(5 * 1024 * 1024);
    }

    /** Without an open file writer (before init, or when it failed to open) a log call still prints and does not throw. */
    @Test
    public void logCallWithoutAFileWriterDoesNotThrow() throws Exception {
        Field writer = LogUtil.class.getDeclaredField("sFileWriter");
        writer.setAccessible(true);
        Object open = writer.get(null);
        writer.set(null, null);
        try {
            LogUtil.e("Tag", "no writer");
        } finally {
            writer.set(null, open);
        }
        assertTrue(logcatHas("Log_Tag", "no writer"));
    }

    /** LogcatUtil hands an entry to DebugUtil (logcat) and VoiceLog (file); a null tag or message is dropped. */
    @Test
    public void logcatUtilWritesLogcatAndTheVoiceLog() {
        VoiceLog.init(app, "voice.log", true);
        LogcatUtil.saveLog("Voice", "hello voice");
        LogcatUtil.saveLog(null, "dropped");
        SL.i("sl line");

        String log = LocalFileCRUDUtils.readFileData(new File(app.getFilesDir(), "voice.log"));
        assertTrue(log.contains("Version: ") && log.contains("[info]  Voice  ") && log.contains("hello voice"));
        assertFalse(log.contains("dropped"));
        assertTrue(logcatHas("Voice", "hello voice"));
        assertTrue(logcatHas("tag_sl", "sl line"));
        VoiceLog.setIsDebug(false);
        LogcatUtil.saveLog("Voice", "not saved");
        assertFalse(LocalFileCRUDUtils.readFileData(new File(app.getFilesDir(), "voice.log")).contains("not saved"));
    }

    private static boolean logcatHas(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
