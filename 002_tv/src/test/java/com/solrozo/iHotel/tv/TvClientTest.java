package com.solrozo.iHotel.tv;

import com.solrozo.iHotel.tv.test.HeartThread;
import com.solrozo.iHotel.tv.utils.LoggerUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.TvService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** TvClient as the app drives it, against the TV service stand-in (host names resolved by stubs/hosts). */
public class TvClientTest {
    /** Known to the stand-in (stubs/data/tv.json), assigned cloud.tvservice.example. */
    private static final String KNOWN_SN = "e3b0c442-98fc-4c14-9afb-1808a0000001";

    private static HttpServer http;
    private static TvService service;
    private Thread client;

    @BeforeClass
    public static void startService() throws IOException {
        // Port 80 is privileged on most Unix systems; if binding fails here, every test in the
        // class fails.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        service = TvService.register(http, TvService.DEFAULT_PORT);
        http.start();
    }

    @AfterClass
    public static void stopService() {
        http.stop(0);
        service.stop();
    }

    @After
    public void disconnect() throws InterruptedException {
        TvClient.close();
        service.dropConnections();
        // Waits at most 5 seconds; a thread still alive then means start did not return after
        // close.
        client.join(5000);
        assertFalse("start() returned", client.isAlive());
        // Tests change the sandbox, so it is put back to 1 for the next one; disconnect may run
        // twice in a test, once called directly and once by JUnit.
        TvClient.setSandbox(1);
    }

    /** Job 33: lookup (assigned or default endpoint), getAuth, heart, reconnect when dropped, none after close(). */
    @Test
    public void connectsAuthenticatesAndReconnectsUntilClosed() throws Exception {
        TvClient.setSandbox(2);
        assertEquals("http://dev.tvservice.example", TvClient.getEndpoint());
        // An SN the service does not know falls back to the sandbox's default endpoint, which the
        // log line names.
        Recorder tv = connect("unknown-tv");
        assertTrue(tv.logged("接入公海池:dev.tvservice.example"));
        disconnect();

        TvClient.setSandbox(1);
        tv = connect(KNOWN_SN);
        assertTrue(tv.logged("接入分配的接入点：cloud.tvservice.example"));
        // The known SN goes to its assigned host; one getAuth and at least one heart follow the
        // first token.
        String first = tv.tokens.take();
        awaitCount(1, "\"act\":\"heart\"", KNOWN_SN);
        assertEquals(1, count("\"act\":\"getAuth\"", KNOWN_SN));

        // Dropping the link makes the client reconnect by itself: a second getAuth brings a
        // different token within 5 seconds.
        service.dropConnections();
        String second = tv.tokens.poll(5, TimeUnit.SECONDS);
        assertNotNull("reconnected", second);
        assertNotEquals(first, second);
        assertEquals(2, count("\"act\":\"getAuth\"", KNOWN_SN));

        // After close, a drop must not start another connection, so the getAuth count stays at 2.
        TvClient.close();
        service.dropConnections();
        client.join(5000);
        assertFalse(client.isAlive());
        assertEquals(2, count("\"act\":\"getAuth\"", KNOWN_SN));
    }

    /** A reconnect starts again at the depth of the first connection, so a long run of drops cannot overflow. */
    @Test
    public void reconnectDoesNotDeepenTheStack() throws Exception {
        Recorder tv = connect("drop-tv");
        tv.tokens.take();
        service.dropConnections();
        assertNotNull("reconnected", tv.tokens.poll(5, TimeUnit.SECONDS));
        // depths holds the stack length at each onStartupComplete; two equal entries show the
        // reconnect ran at the first session's depth, not nested inside it.
        assertEquals(2, tv.depths.size());
        assertEquals(tv.depths.get(0), tv.depths.get(1));
    }

    /** close() from another thread ends start() while it waits on the read, without the service dropping the TV. */
    @Test
    public void closeEndsTheBlockedRead() throws Exception {
        // Unlike disconnect, no dropConnections here, so only close can end the read.
        connect("close-tv");
        TvClient.close();
        client.join(5000);
        assertFalse("start() returned", client.isAlive());
    }

    /** Sandbox 3: a failed lookup (nothing on localhost:9080), then an empty answer, both use the default endpoint. */
    @Test
    public void failedOrEmptyLookupUsesTheDefaultEndpoint() throws Exception {
        TvClient.setSandbox(3);
        assertTrue(connect("local-tv").logged("接入公海池:127.0.0.1"));
        disconnect();
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 9080), 0);
        local.createContext("/iHotelWeb/api/v2/getEndpoint", exchange -> {
            // A length of -1 sends status 200 with no body, which is the empty-answer case.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        local.start();
        try {
            // Set again because disconnect put the sandbox back to 1.
            TvClient.setSandbox(3);
            assertTrue(connect("local-tv").logged("接入公海池:127.0.0.1"));
        } finally {
            local.stop(0);
        }
    }

    /** Job 34: test is answered normal, isok/senduser give nothing, other acts become 17-byte mesh frames. */
    @Test
    public void serverCommandsAreAnsweredOrBecomeMeshFrames() throws Exception {
        Recorder tv = connect("job34-tv");
        service.push("{\"act\":\"test\",\"data\":\"job34\"}");
        // test is answered with normal echoing its data and gives the listener no frame, so the
        // first frame checked below comes from mode.
        awaitCount(1, "\"act\":\"normal\"", "\"data\":\"job34\"");
        service.push("{\"act\":\"isok\"}");
        service.push("{\"act\":\"senduser\",\"data\":\"user:u,pwd:p\"}");
        service.push("{\"act\":\"mode\",\"terminal\":[{\"modid\":\"000012\",\"devicestate\":\"1\",\"lighttype\":\"3\",\"tmodid\":\"000005\"}]}");
        service.push("{\"act\":\"conf\",\"terminal\":[{\"lightsorder\":\"01\",\"lighttype\":\"2\"}]}");
        service.push("{\"act\":\"sqsj\",\"data\":\"time:300\"}");
        service.push("{\"act\":\"send\",\"terminal\":[{\"devicetype\":\"0301,0302,0303,0304\",\"devicestate\":\"1,2,26,3\",\"modid\":\"0A0B0C\"}]}");
        service.push("{\"act\":\"send\",\"terminal\":[{\"devicetype\":\"02\",\"lighttype\":\"38\",\"devicestate\":\"1\",\"modid\":\"0A0B0C\"}]}");

        // Frames arrive in push order, and isok and senduser add none; modid "000012" becomes 0x0C
        // and tmodid "000005" becomes 0x05.
        assertEquals("F0560C0101030500000000000000005C0F", tv.nextFrame());
        assertEquals("F0BB02000000000000000000000000AD0F", tv.nextFrame());
        // time:300 is sent little-endian as 2C 01 (0x012C = 300).
        assertEquals("F0E1E2E32C01000000000000000000C30F", tv.nextFrame());
        // devicestate 26 for the third air-conditioner type appears as 0x1A.
        assertEquals("F05501010102011A010301030A0B0C8E0F", tv.nextFrame());
        // lighttype "38" is read as decimal and sent as 0x26.
        assertEquals("F0DD26010C000000000001020A0B0C240F", tv.nextFrame());
        assertTrue(tv.errors.isEmpty());
    }

    /** Job 35: device frames reach the service as commit/okmode/oksqsj, a wrong add-sign is refused. */
    @Test
    public void deviceReportsReachTheServer() throws Exception {
        connect("job35-tv");
        // Its seventh byte, 0x18, becomes the room temperature checked at the end.
        TvClient.sendHex("F05501021A031800000001030A0B0CA20F");
        // sendBytes takes a frame as raw bytes; lighttype 0x38 is reported as "56" and the bytes
        // 11223344 go into devicestate.
        TvClient.sendBytes(bytes("F0DD380011223344010000050A0B0CD60F"));
        TvClient.sendHex("F0560C0101030500000000000000005C0F");
        TvClient.sendHex("F0DD04010300000000000101010203DD0F");
        TvClient.sendHex("F0E1E2E32C01000000000000000000C30F");
        // Only the sign byte differs from the third sendHex above: 221 is the low byte of the sum
        // of the first 15 bytes (0xF0+0xDD+0x04+0x01+0x03+0x01+0x01+0x01+0x02+0x03 = 477, 477 -
        // 256 = 221), while 0x55 = 85 was sent.
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> TvClient.sendHex("F0DD04010300000000000101010203550F"));
        assertEquals("add sign error tarSign:221 sign:85", refused.getMessage());
        // sendStr passes the text through as is, so the last report equals it exactly.
        TvClient.sendStr("raw job35-tv");

        awaitCount(1, "raw job35-tv");
        List<String> reports = service.received();
        // Keeps this TV's reports only, since its hearts and getAuth would shift the indexes; six
        // remain because the five accepted frames and the raw text were sent and the refused frame
        // was not.
        reports.removeIf(m -> !m.contains("job35-tv") || m.contains("\"heart\"") || m.contains("getAuth"));
        assertEquals(6, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("\"act\":\"commit\",\"terminal\":[{\"devicetype\":\"0301,0302,0303,0304\",\"lighttype\":\"60,61,62,63\",\"modid\":\"0a0b0c\",\"devicestate\":\"01,02,1a,03\"}]"));
        assertTrue(reports.get(1), reports.get(1).contains("\"act\":\"commit\",\"terminal\":[{\"devicetype\":\"05\",\"lighttype\":\"56\",\"modid\":\"0a0b0c\",\"devicestate\":\"01;11223344;01\"}]"));
        assertTrue(reports.get(2), reports.get(2).contains("\"act\":\"okmode\""));
        assertTrue(reports.get(3), reports.get(3).contains("\"act\":\"commit\",\"terminal\":[{\"devicetype\":\"01\",\"lighttype\":\"04\",\"modid\":\"010203\",\"devicestate\":\"01\"}]"));
        assertTrue(reports.get(4), reports.get(4).contains("\"act\":\"oksqsj\""));
        assertEquals("raw job35-tv", reports.get(5));
        assertEquals(Integer.valueOf(0x18), TvClient.temperature);
    }

    /** The heart asks for a new token with the refresh token only within a minute of expiry. */
    @Test
    public void heartRefreshesTheTokenBeforeExpiry() throws Exception {
        Recorder tv = connect("refresh-tv");
        String token = tv.tokens.take();
        String refresh = HeartThread.tokenContext.getRefreshToken();
        int now = (int) (System.currentTimeMillis() / 1000);

        // Time left is createTime + expiresIn - now, 90 seconds here, more than a minute, so this
        // beat must not send the refresh token.
        HeartThread.tokenContext.setCreateTime(now - HeartThread.tokenContext.getExpiresIn() + 90);
        beatOnce("refresh-tv", 2);
        assertEquals(0, count("\"act\":\"getAuth\"", refresh));

        // 30 seconds left, within the minute, so the beat sends getAuth with the refresh token as
        // its data.
        HeartThread.tokenContext.setCreateTime(now - HeartThread.tokenContext.getExpiresIn() + 30);
        beatOnce("refresh-tv", 3);
        String renewed = tv.tokens.poll(5, TimeUnit.SECONDS);
        assertEquals(1, count("\"act\":\"getAuth\"", "\"data\":\"" + refresh + "\""));
        assertNotNull(renewed);
        assertNotEquals(token, renewed);
        // The new token pair and a fresh createTime are stored in the static tokenContext, where
        // later tests also see them.
        assertEquals(renewed, HeartThread.tokenContext.getAccessToken());
        assertNotEquals(refresh, HeartThread.tokenContext.getRefreshToken());
        assertTrue(HeartThread.tokenContext.getCreateTime() >= now);
    }

    /** Runs a HeartThread until its first heart is sent (the check follows at once), then stops it in its sleep. */
    private void beatOnce(String sn, int hearts) throws Exception {
        Thread heart = new Thread(new HeartThread(sn));
        heart.start();
        // count looks at every message received, so hearts is the expected running total for this
        // SN, not the number this thread sends.
        awaitCount(hearts, "\"act\":\"heart\"", sn);
        heart.interrupt();
        heart.join(5000);
    }

    private Recorder connect(String sn) throws InterruptedException {
        // These static flags carry over from earlier tests, so they are cleared before start runs.
        TvClient.isFinish = false;
        TvClient.isCloseSignal = false;
        Recorder tv = new Recorder();
        LoggerUtils.setListener(tv);
        // start blocks until the client is closed, so it runs on its own thread; an IOException
        // from it lands in errors instead of failing this thread.
        client = new Thread(() -> {
            try {
                TvClient.start(sn, tv);
            } catch (IOException e) {
                tv.errors.add(e.toString());
            }
        });
        client.start();
        String token = tv.tokens.poll(5, TimeUnit.SECONDS);
        assertNotNull("sendAuth reached the listener", token);
        // Waiting for the first token proves sendAuth reached the listener; it is put back so
        // tests can take it themselves.
        tv.tokens.put(token);
        return tv;
    }

    private static int count(String... parts) {
        int n = 0;
        for (String m : service.received()) {
            boolean all = true;
            for (String part : parts) {
                all &= m.contains(part);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    private static void awaitCount(int n, String... parts) throws InterruptedException {
        // Polls every 50 ms for at most 100 rounds, about 5 seconds, then asserts once more so a
        // timeout fails on the final count.
        for (int i = 0; i < 100 && count(parts) < n; i++) {
            Thread.sleep(50);
        }
        assertTrue(count(parts) >= n);
    }

    static byte[] bytes(String hex) {
        // Two hex digits per byte; an odd trailing character is ignored and a non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // Masking to 0 to 255 keeps every byte at two uppercase digits.
            s.append(String.format("%02X", b & 0xff));
        }
        return s.toString();
    }

    /**
     * Every callback is stored in a thread-safe collection because the client calls it from the
     * client thread while the test reads on JUnit's thread.
     */
    static class Recorder implements IMsgListener {
        final BlockingQueue<String> tokens = new LinkedBlockingQueue<>();
        final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        final List<String> logs = new CopyOnWriteArrayList<>();
        final List<String> errors = new CopyOnWriteArrayList<>();
        final List<Integer> depths = new CopyOnWriteArrayList<>();

        public void onStartupComplete() {
            // Stack depth of the thread reporting startup, compared across reconnects by
            // reconnectDoesNotDeepenTheStack.
            depths.add(new Throwable().getStackTrace().length);
        }

        public void onMessage(byte[] bytes) {
            frames.add(bytes);
        }

        public void onError(String msg) {
            errors.add(String.valueOf(msg));
        }

        public void onSendAuth(String token) {
            tokens.add(token);
        }

        public void onLog(String msg) {
            logs.add(msg);
        }

        boolean logged(String part) {
            for (String log : logs) {
                if (log.contains(part)) {
                    return true;
                }
            }
            return false;
        }

        String nextFrame() throws InterruptedException {
            // Waits up to 5 seconds and fails if no frame arrived.
            byte[] frame = frames.poll(5, TimeUnit.SECONDS);
            assertNotNull(frame);
            return hex(frame);
        }
    }
}
