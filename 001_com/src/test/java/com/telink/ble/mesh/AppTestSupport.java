package com.telink.ble.mesh;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.telink.ble.mesh.biz.HttpUtil;
import com.telink.ble.mesh.biz.InterfaceBiz;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.AppHost;
import standin.StandInServers;
import standin.TvService;
import standin.device.DeviceInfoStandIn;
import standin.mesh.MeshDevices;

import static org.robolectric.Shadows.shadowOf;

/** What the app's job tests share: the stand-in servers, a fresh app state, the host's channel and a wait on the main looper. */
public class AppTestSupport {
    private static StandInServers servers;

    /** The stand-in servers on 127.0.0.1:80 and the TV channel port, started once for the test run. */
    public static synchronized StandInServers servers() throws Exception {
        if (servers == null) {
            servers = StandInServers.start(80, TvService.DEFAULT_PORT);
        }
        return servers;
    }

    /**
     * Clears the app's static state and the mesh devices, gives the app its data folder at /data/data/<package> as the
     * host does, binds the device-information stand-in with the SN.
     */
    public static Application freshApp(String sn) throws IOException {
        InterfaceBiz.token = null;
        InterfaceBiz.resetHotelInfo();
        HttpUtil.url = HttpUtil.url_hw_release;
        MeshDevices.reset();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.linkDataDir(app);
        new DeviceInfoStandIn(Collections.singletonMap("sn", sn)).bindFor(app);
        return app;
    }

    /** The channel the package manager reports for the app, as a server or client build would carry it. */
    public static void setChannel(Application app, String channel) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("CHANNEL", channel);
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds; false after 15 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
