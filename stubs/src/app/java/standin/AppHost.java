/*
 * Stand-in for the Android device that hosts the app: Robolectric creates the application from the
 * manifest and launches the launcher activity, as the device's launcher would, with the device-information
 * service stand-in bound (SN from -Dstandin.sn), the channel the package manager reports for the app
 * (-Dstandin.channel, else the manifest's) and the app's data folder at /data/data/<package>, as on a device.
 * It runs the app's own services that the app starts, keeps the app running for -Dstandin.seconds (default 3),
 * then prints what the launched screen shows and the messages the mesh devices received. Run it as the README
 * says; the stand-in servers of stubs/ answer the app through stubs/hosts.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.device.DeviceInfoStandIn;
import standin.mesh.MeshDevices;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        linkDataDir(app);
        new DeviceInfoStandIn(Collections.singletonMap("sn", System.getProperty("standin.sn", "A8C3B2D10101"))).bindFor(app);
        String channel = System.getProperty("standin.channel");
        if (channel != null) {
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.applicationInfo.metaData.putString("CHANNEL", channel);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("standin.seconds", 3);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices(app, services);
        }
        System.out.println("== " + launcher.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("== the mesh devices received:");
        for (com.telink.ble.mesh.core.message.MeshMessage message : MeshDevices.sent()) {
            System.out.println(String.format("  opcode %04X to %04X: %s", message.getOpcode(), message.getDestinationAddress(),
                    com.telink.ble.mesh.util.Arrays.bytesToHexString(message.getParams())));
        }
    }

    /**
     * Gives the app its data folder at {@code /data/data/<package>}, as a device does, so that the app's hard-coded paths there
     * and getFilesDir() are one folder: a link to the folder Robolectric made for this run (a stale link is replaced).
     */
    public static void linkDataDir(Application app) throws IOException {
        Path link = Paths.get("/data/data", app.getPackageName());
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, app.getDataDir().toPath());
    }

    /** Runs each start of one of the app's own services, as the device does; a service is created once. */
    private static void runStartedServices(Application app, Map<String, ServiceController<? extends Service>> services) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, services.size());
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": \"" + text.getText() + "\""
                    + (text.getHint() != null ? " (hint \"" + text.getHint() + "\")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + (name.isEmpty() ? "" : "  "));
            }
        }
    }
}
