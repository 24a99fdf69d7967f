package com.telink.ble.mesh.biz;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.telink.ble.mesh.AppTestSupport;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import standin.StandInServers;
import standin.mesh.MeshDevices;

import static com.telink.ble.mesh.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the TV box (server mode) as the host runs it: ExecteService, the plugin loaded from files/, the TV cloud and the room's mesh. */
@RunWith(RobolectricTestRunner.class)
public class TvBoxTest {
    private static final String SN = "A8C3B2D10101";
    private static final String FILES = "/data/data/com.telink.ble.mesh.demo/files/";
    private static final File JAR = new File(FILES + ExecteService.jarName);
    private static final String ROOM_101_NETKEY = "DE6C3602CE7A5C50714FAEF63BDFFFB2";

    private StandInServers servers;
    private Application app;
    private ServiceController<ExecteService> service;
    private int heard;

    @Before
    public void tvBox() throws Exception {
        servers = AppTestSupport.servers();
        app = AppTestSupport.freshApp(SN);
        AppTestSupport.setChannel(app, "kti_server");
        heard = servers.tvService.received().size();
    }

    /** Stops the plugin the test loaded (TvClient.close, the TV service drops it) and forgets it. */
    @After
    public void stopPlugin() throws Exception {
        Class<?> client = clientClass();
        if (client != null) {
            client.getMethod("close").invoke(null);
        }
        servers.tvService.dropConnections();
        for (String name : new String[]{"pathClassLoader", "clientObject", "clientClass"}) {
            startClientField(name).set(null, null);
        }
        if (service != null) {
            service.destroy();
        }
        servers.supportServer.setPlugin(null);
    }

    /**
     * Server mode: the login screen starts the service, which copies the plugin from the assets and loads it; the TV
     * cloud's token fetches the room of the SN and connects its mesh; a pushed mode command becomes a mesh message, a
     * device's notification reaches the TV cloud as a commit, and the version line shows the plugin's CRC.
     */
    @Test
    public void tvBoxBridgesTheTvCloudAndTheRoomMesh() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        bridgeUp(nextStarted(ExecteService.class.getName(), "CHECK_JAR_VERSION"));

        assertEquals(crc(app.getAssets().open(ExecteService.jarName)), crcOf(JAR));
        assertArrayEquals(Arrays.hexToBytes(ROOM_101_NETKEY), MeshDevices.network().networkKey);
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(foreground.getChannelId()));
        String shown = "插件版本号： " + crcOf(JAR);
        TextView version = login.findViewById(R.id.tv_version);
        assertTrue(waitFor(() -> version.getText().toString().endsWith(shown)));

        servers.tvService.push("{\"act\":\"mode\",\"from\":\"server\",\"terminal\":[{\"modid\":\"000001\",\"devicestate\":\"1\",\"lighttype\":\"01\"}]}");
        assertTrue(waitFor(() -> !MeshDevices.sent().isEmpty() && last(MeshDevices.sent()).getOpcode() == 0x0382));
        assertEquals("0111F056010101010000000000000000004A0F", Arrays.bytesToHexString(last(MeshDevices.sent()).getParams()));

        int before = servers.tvService.received().size();
        MeshDevices.notifyStatus(2, 0x0211, Arrays.hexToBytes("F0DD01010100000000000111000001E30F"));
        assertTrue(waitFor(() -> servers.tvService.received().subList(before, servers.tvService.received().size()).stream()
                .anyMatch(line -> line.contains("\"act\":\"commit\"") && line.contains(SN))));

        MeshDevices.reset();
        service.withIntent(new Intent().putExtra("auto_connect", true)).startCommand(0, 3);
        assertArrayEquals(Arrays.hexToBytes(ROOM_101_NETKEY), MeshDevices.network().networkKey);
    }

    /** The service's foreground notification carries a small icon, which Android 8 and newer require. */
    @Test
    public void foregroundNotificationHasASmallIcon() {
        service = Robolectric.buildService(ExecteService.class).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification().getSmallIcon());
    }

    /** A card insert (DD38) or pull (DD39) frame from the mesh also starts the control app's service with RESET or TURNOFF_TV. */
    @Test
    public void cardFramesAlsoGoToTheControlApp() throws Exception {
        bridgeUp(new Intent("CHECK_JAR_VERSION"));
        MeshDevices.notifyStatus(2, 0x0211, Arrays.hexToBytes("F0DD38000000000000000000000000050F"));
        assertEquals("RESET", nextStarted("com.botu.control.service.MessagePushService", null).getStringExtra("action"));
        MeshDevices.notifyStatus(2, 0x0211, Arrays.hexToBytes("F0DD39000000000000000000000000060F"));
        Intent pull = nextStarted("com.botu.control.service.MessagePushService", null);
        assertEquals("TURNOFF_TV", pull.getStringExtra("action"));
        assertEquals("MESH", pull.getStringExtra("event"));
    }

    /** A different CRC on the support server: the newer jar is downloaded into files/, loaded, and its CRC shown. */
    @Test
    public void newerPluginIsDownloadedLoadedAndShown() throws Exception {
        File newer = newerJar();
        servers.supportServer.setPlugin(newer);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        service = Robolectric.buildService(ExecteService.class, nextStarted(ExecteService.class.getName(), "CHECK_JAR_VERSION")).create().startCommand(0, 1);

        assertTrue(waitFor(this::pluginConnected));
        assertNotNull(clientClass().getClassLoader().getResource("newer.txt"));
        assertEquals(crcOf(newer), crcOf(JAR));
        String shown = "插件版本号： " + crcOf(newer);
        TextView version = login.findViewById(R.id.tv_version);
        assertTrue(waitFor(() -> version.getText().toString().endsWith(shown)));
    }

    /** A jar already in files/ is not copied again from the assets, and with the server's CRC equal it is loaded as it is. */
    @Test
    public void jarInFilesIsKeptWhenTheServerHasItsCrc() throws Exception {
        File newer = newerJar();
        JAR.getParentFile().mkdirs();
        Files.copy(newer.toPath(), JAR.toPath());
        JAR.setLastModified(1000000000000L);
        servers.supportServer.setPlugin(newer);
        service = Robolectric.buildService(ExecteService.class, new Intent("CHECK_JAR_VERSION")).create().startCommand(0, 1);

        assertTrue(waitFor(this::pluginConnected));
        assertNotNull(clientClass().getClassLoader().getResource("newer.txt"));
        assertEquals(1000000000000L, JAR.lastModified());
    }

    /** Wi-Fi back: the service re-checks the plugin (copied from the assets, compared, started) without a start command. */
    @Test
    public void networkResumedRechecksThePlugin() throws Exception {
        service = Robolectric.buildService(ExecteService.class).create();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(waitFor(this::pluginConnected));
        assertEquals(crc(app.getAssets().open(ExecteService.jarName)), crcOf(JAR));
    }

    /** Runs the service on the CHECK_JAR_VERSION intent, then on the get_device intent the plugin's token starts, until the mesh is set up. */
    private void bridgeUp(Intent check) throws Exception {
        hotelHasMeshInfo();
        assertEquals("CHECK_JAR_VERSION", check.getAction());
        service = Robolectric.buildService(ExecteService.class, check).create().startCommand(0, 1);
        Intent getDevice = nextStarted(ExecteService.class.getName(), null);
        assertEquals("1", getDevice.getStringExtra("get_device"));
        assertNotNull(SharedPreferenceUtil.getString("access_token"));
        service.withIntent(getDevice).startCommand(0, 2);
        assertTrue(waitFor(() -> MeshDevices.network() != null));
    }

    /** The installer's path: the hotel's mesh info is created and uploaded when the cloud has none. */
    private void hotelHasMeshInfo() {
        InterfaceBiz.login("installer", "mesh2024");
        InterfaceBiz.getHotelList();
        if (!InterfaceBiz.mHotelInfo.isHasServerMeshInfo()) {
            ((TelinkMeshApplication) app).initMesh(false, true, false);
        }
        InterfaceBiz.token = null;
        InterfaceBiz.resetHotelInfo();
    }

    /**
     * The next intent the app started for a service of this class (and this action, unless null), skipping the others:
     * binds, and a start that the plugin of an earlier test made as it closed.
     */
    private Intent nextStarted(String serviceClass, String action) throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(app).getNextStartedService()) != null
                && next[0].getComponent() != null && serviceClass.equals(next[0].getComponent().getClassName())
                && (action == null || action.equals(next[0].getAction()))));
        return next[0];
    }

    /** The plugin loaded by the app asked the TV cloud for a token for the SN. */
    private boolean pluginConnected() {
        List<String> received = servers.tvService.received();
        return received.subList(heard, received.size()).stream()
                .anyMatch(line -> line.contains("\"act\":\"getAuth\"") && line.contains(SN));
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static Class<?> clientClass() {
        try {
            return (Class<?>) startClientField("clientClass").get(null);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field startClientField(String name) throws NoSuchFieldException {
        Field field = StartClient.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The plugin jar with one more entry, newer.txt: another CRC, the same classes. */
    private File newerJar() throws Exception {
        File newer = File.createTempFile("newer", ".jar");
        newer.deleteOnExit();
        try (ZipInputStream in = new ZipInputStream(app.getAssets().open(ExecteService.jarName));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(newer))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                in.transferTo(out);
            }
            out.putNextEntry(new ZipEntry("newer.txt"));
            out.write("newer".getBytes());
        }
        return newer;
    }

    private static String crcOf(File file) throws Exception {
        return crc(new FileInputStream(file));
    }

    private static String crc(InputStream in) throws Exception {
        try (InputStream stream = in) {
            CRC32 crc = new CRC32();
            crc.update(stream.readAllBytes());
            return String.valueOf(crc.getValue());
        }
    }
}
