/*
 * Checks SnManager.getLocalSnInfo against three places an SN is kept: a file in the app's files
 * folder, a file under external storage named by package, and a Settings.System key built from the
 * package name. The helpers at the bottom rebuild those locations, so each test can seed or delete
 * one store, call getLocalSnInfo with a fallback value, then read every store back. Steps inside
 * one test build on each other, because each call leaves the stores it wrote behind for the next
 * step.
 */
package com.smart.biz.manage;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.provider.Settings;

import com.smart.localfile.LocalFileCRUDUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SnManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 26: with no stored SN the given one is used and written to the internal file, the external file and Settings. */
    @Test
    public void fallbackSnIsWrittenToEveryStore() {
        assertEquals("SN-TEMP", SnManager.getLocalSnInfo(app, "SN-TEMP"));

        assertEquals("SN-TEMP", LocalFileCRUDUtils.readFileData(internal(app)));
        assertEquals("SN-TEMP", LocalFileCRUDUtils.readFileData(external(app)));
        assertEquals("SN-TEMP", Settings.System.getString(app.getContentResolver(), key(app)));
    }

    /** Internal file before external file before Settings; only the stores that were read and found empty are written back. */
    @Test
    public void storesAreReadInOrderAndMissingOnesWrittenBack() {
        // At this point only Settings holds a value, so the result must come from it, and both
        // files are expected to be filled from it.
        Settings.System.putString(app.getContentResolver(), key(app), "SN-SETTINGS");
        assertEquals("SN-SETTINGS", SnManager.getLocalSnInfo(app, "SN-TEMP"));
        assertEquals("SN-SETTINGS", LocalFileCRUDUtils.readFileData(internal(app)));
        assertEquals("SN-SETTINGS", LocalFileCRUDUtils.readFileData(external(app)));

        // Internal is now gone and external holds a new value. The lookup must stop at external,
        // and Settings keeps "SN-SETTINGS" because nothing overwrote it.
        LocalFileCRUDUtils.writeFile(external(app), "SN-EXTERNAL");
        internal(app).delete();
        assertEquals("SN-EXTERNAL", SnManager.getLocalSnInfo(app, "SN-TEMP"));
        assertEquals("SN-EXTERNAL", LocalFileCRUDUtils.readFileData(internal(app)));
        assertEquals("SN-SETTINGS", Settings.System.getString(app.getContentResolver(), key(app)));

        // Here internal holds a value and external is deleted. The test expects the external copy
        // restored from internal, while Settings stays untouched.
        LocalFileCRUDUtils.writeFile(internal(app), "SN-INTERNAL");
        external(app).delete();
        assertEquals("SN-INTERNAL", SnManager.getLocalSnInfo(app, "SN-TEMP"));
        assertEquals("SN-INTERNAL", LocalFileCRUDUtils.readFileData(external(app)));
        assertEquals("SN-SETTINGS", Settings.System.getString(app.getContentResolver(), key(app)));
    }

    /** For tv.yuyin.smartcontrol a 36-character SN is wiped from every store and "" returned. */
    @Test
    public void thirtySixCharacterSnIsWipedForTheVoiceApp() {
        // Overriding only the package name moves both file paths and the Settings key to that
        // package, while the content resolver and files folder stay the app's own.
        Context voice = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "tv.yuyin.smartcontrol";
            }
        };
        // The value is 36 characters long, which is the length the wiping case depends on.
        String uuid = "123e4567-e89b-12d3-a456-426614174000";
        // Creates the folder under the other package name so the external file can be written
        // there.
        external(voice).getParentFile().mkdirs();
        LocalFileCRUDUtils.writeFile(external(voice), uuid);
        Settings.System.putString(app.getContentResolver(), key(voice), uuid);

        assertEquals("", SnManager.getLocalSnInfo(voice, "SN-TEMP"));
        assertFalse(internal(voice).exists());
        assertFalse(external(voice).exists());
        assertEquals("", Settings.System.getString(app.getContentResolver(), key(voice)));
    }

    private static File internal(Context context) {
        return new File(context.getFilesDir(), "SIGN_CHECK_SN");
    }

    private static File external(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/files/SIGN_CHECK_SN");
    }

    private static String key(Context context) {
        // Dots become underscores, so "tv.yuyin.smartcontrol" gives
        // "tv_yuyin_smartcontrol_checksn".
        return context.getPackageName().replace(".", "_") + "_checksn";
    }
}
