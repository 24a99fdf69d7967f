/*
 * Runs HttpUtil, NetworkState and MessageModel against a local HTTP server and Robolectric's
 * connectivity shadows. The server writes back the method, URI, Authorization header and body as
 * its answer. That lets each assertion see exactly what HttpUtil sent. Each test points the static
 * HttpUtil.url at this server and puts it back afterwards, along with the static token.
 */
package com.telink.ble.mesh.biz;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.smart.localfile.LocalFileCRUDUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's HTTP helpers against a local server that echoes what it gets, the network receiver and the cache paths. */
@RunWith(RobolectricTestRunner.class)
public class BizHttpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private String savedUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the actual port is read back when base is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // A GET to /hotel with no header and no body answers "GET /hotel auth=null\n", so
            // everything after the newline is the request body.
            byte[] answer = (ex.getRequestMethod() + " " + ex.getRequestURI() + " auth=" + auth + "\n" + body)
                    .getBytes(StandardCharsets.UTF_8);
            // The length is known before writing, so the answer is sent with a fixed
            // Content-Length.
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // HttpUtil.url is static and shared with other tests. It is saved here and restored in
        // stopServer.
        savedUrl = HttpUtil.url;
        HttpUtil.url = base;
    }

    @After
    public void stopServer() {
        HttpUtil.url = savedUrl;
        InterfaceBiz.token = null;
        server.stop(0);
    }

    /** GET returns the body's lines joined; POST sends the form to HttpUtil.url + path with the token when asked, and without a token gives null. */
    @Test
    public void getAndPostReachTheServer() {
        // The echoed answer ends in "\n", yet the expected text has none, because sendGetRequest
        // joins lines without adding separators.
        assertEquals("GET /hotel auth=null", HttpUtil.sendGetRequest(base + "/hotel"));

        InterfaceBiz.token = "tok";
        String answer = HttpUtil.sendPost("/login", Collections.singletonMap("user", "a"), true);
        // "Bearer tok" is the header and "user=a" the body. They run together because the line
        // break between them is dropped when lines are joined.
        assertEquals("POST /login auth=Bearer tokuser=a", answer);

        InterfaceBiz.token = null;
        assertNull(HttpUtil.sendPost("/login", Collections.singletonMap("user", "a"), true));
    }

    /** Form values are URL-encoded, so one with &, =, + and a space reaches the server whole. */
    @Test
    public void postEncodesFormValues() throws Exception {
        String answer = HttpUtil.sendPost("/login", Collections.singletonMap("passwd", "a&b=c+d e"), false);
        // Seven characters skip "passwd=". Decoding the rest must give back the original value, so
        // &, =, + and the space were all escaped on the way out.
        assertEquals("a&b=c+d e", URLDecoder.decode(answer.substring(answer.indexOf("passwd=") + 7), "UTF-8"));
    }

    /** sendPostGetObject saves the answer to the given file. */
    @Test
    public void postGetObjectSavesTheAnswer() {
        File file = new File(app.getFilesDir(), "mesh.info");
        assertTrue(HttpUtil.sendPostGetObject(base + "/mesh", file.getPath()));
        // The saved file keeps the trailing newline, unlike the joined text from sendGetRequest,
        // and the server saw a GET.
        assertEquals("GET /mesh auth=null\n", LocalFileCRUDUtils.readFileData(file));
    }

    /** The receiver reports Wi-Fi up after 2 s and its loss at once. */
    @Test
    public void networkStateReportsWifiUpAndDown() {
        List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported connected both by type and as the active network, which is the state
        // the receiver reads when the broadcast arrives.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        NetworkState state = new NetworkState(app, handler);
        state.start();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Moving the looper clock 2 s forward lets a delayed message run. The list must then hold
        // exactly one value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList(5242881), messages);

        // With no active network, idle() runs what is already due without moving the clock, so the
        // loss message must be posted with no delay.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5242882, (int) messages.get(messages.size() - 1));
        state.stop();
    }

    /** initCachePath puts the cache paths under the app's files folder. */
    @Test
    public void cachePathsLieInTheFilesFolder() {
        // All three paths are static fields filled by initCachePath, and KEY_SD_PATH must exist on
        // disk as a folder afterwards.
        MessageModel.initCachePath(app);
        String files = app.getFilesDir().getAbsolutePath();
        assertEquals(files, MessageModel.CACHE_PATH);
        assertEquals(files + "/download", MessageModel.DOWNLOAD_PATH);
        assertTrue(new File(MessageModel.KEY_SD_PATH).isDirectory());
    }
}
