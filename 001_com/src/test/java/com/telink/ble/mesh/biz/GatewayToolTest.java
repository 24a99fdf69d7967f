/*
 * Checks the login screen's tool button in two cases. When the package under TOOL is absent, the
 * APK bundled in assets is handed to the system installer through a content URI. When it is
 * present, its launcher activity is started. The second case registers a package, activity and
 * MAIN/LAUNCHER filter with the shadow package manager before the screen is built, so the screen's
 * lookup finds them.
 */
package com.telink.ble.mesh.biz;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.telink.ble.mesh.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.telink.ble.mesh.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GatewayToolTest {
    private static final String TOOL = "com.inuker.bluetooth.hlk";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 5 (client build): without the tool installed, wxwg.apk goes from the assets to the installer through the file provider. */
    @Test
    public void absentToolIsHandedToTheInstaller() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.btn_start_wxpw);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] install = new Intent[1];
        // The intent may be started only after the click returns, so the looper is run until one
        // shows up.
        assertTrue(waitFor(() -> (install[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer can only open the content URI if read permission is granted on the intent.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri apk = install[0].getData();
        assertEquals("content://com.telink.ble.mesh.demo.fileprovider/external_cache/wxwg.apk", apk.toString());
        // The file behind the URI must match the asset byte for byte, so the copy into the
        // external cache is complete.
        assertArrayEquals(app.getAssets().open("wxwg.apk").readAllBytes(),
                app.getContentResolver().openInputStream(apk).readAllBytes());
    }

    /** An installed tool is launched instead. */
    @Test
    public void installedToolIsLaunched() {
        PackageInfo tool = new PackageInfo();
        tool.packageName = TOOL;
        shadowOf(app.getPackageManager()).installPackage(tool);
        ComponentName main = new ComponentName(TOOL, TOOL + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without a launcher filter, the package manager finds no launch activity for TOOL.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_start_wxpw).performClick();
        // No wait here: the expected launch intent is already recorded when performClick returns.
        Intent launch = shadowOf(login).getNextStartedActivity();
        assertEquals(main, launch.getComponent());
    }
}
