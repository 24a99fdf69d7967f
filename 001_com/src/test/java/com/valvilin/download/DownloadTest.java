/*
 * Tests the download module against a local HTTP server that each test starts and stops. /jar
 * serves an 80000-byte body in two writes: with its length announced, chunked, or held after the
 * first 1000 bytes until release is counted down. /zip serves the zip built in setUp, which a test
 * may replace before requesting it. Tests drive FinalFileLoad, DownloadRequest.startDownload and
 * DownloadTool.downloadFile with DownloadUrlInfo entries. They judge the results by the returned
 * path, the files left behind, the request count in hits and the calls made on a Result.
 */
package com.valvilin.download;

import android.app.Application;
import android.os.Looper;

import com.smart.localfile.LocalFileCRUDUtils;
import com.sun.net.httpserver.HttpServer;
import com.valvilin.download.command.DownloadUrlInfo;
import com.valvilin.download.util.DownloadRequest;
import com.valvilin.download.util.DownloadTool;
import com.valvilin.download.util.IDownloadInfoCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * 16 characters repeated 5000 times give 80000 bytes, all ASCII, so the body compares equal as
     * a String after a round trip.
     */
    private static final byte[] JAR = "plugin jar body ".repeat(5000).getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts requests to /jar, which shows whether a run downloaded again or reused a local file.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Holds a ?slow response after its first 1000 bytes; tearDown counts it down so no handler
     * stays blocked.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private File cache;
    private File local;
    private byte[] zip;

    @Before
    public void setUp() throws Exception {
        cache = new File(app.getCacheDir(), "dl");
        local = new File(app.getFilesDir(), "local");
        local.mkdirs();
        zip = zip("a.txt", "alpha", "sub/b.txt", "beta");
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // runs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/jar", ex -> {
            hits.incrementAndGet();
            String query = String.valueOf(ex.getRequestURI().getQuery());
            // For HttpServer a length of 0 means a chunked response with no Content-Length;
            // otherwise the full 80000 bytes are announced.
            ex.sendResponseHeaders(200, query.equals("chunked") ? 0 : JAR.length);
            try (OutputStream out = ex.getResponseBody()) {
                // The flush sends the first 1000 bytes at once, so a client sees progress while a
                // slow response waits.
                out.write(JAR, 0, 1000);
                out.flush();
                if (query.equals("slow")) {
                    release.await();
                }
                out.write(JAR, 1000, JAR.length - 1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.createContext("/zip", ex -> {
            ex.sendResponseHeaders(200, zip.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(zip);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    /** Job 24: FinalFileLoad downloads, checks the CRC, moves the file to its local path and calls back. */
    @Test
    public void finalFileLoadDownloadsChecksAndCopies() {
        // The second argument is loadTimes, here a single try, and the CRC map is keyed by the
        // same URL.
        DownloadUrlInfo info = new DownloadUrlInfo(base + "/jar", 1, crcMap(base + "/jar", crc(JAR)));
        info.setFileName("plugin.jar");
        info.setFileLocalPath(new File(local, "plugin.jar").getPath());
        Result result = new Result();

        new FinalFileLoad(app).downloadFile(new DownloadUrlInfo[]{info}, result, cache.getPath());
        // Results come through callbacks that may be posted to the main looper, so it is idled
        // every 10 ms, for about 10 seconds at most, until a path or a failure arrives.
        for (int i = 0; i < 1000 && result.path.get() == null && !result.failed; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }

        assertEquals(info.getFileLocalPath(), result.path.get());
        assertEquals(new String(JAR), LocalFileCRUDUtils.readFile(info.getFileLocalPath()));
        // The last progress call reports all 80000 bytes, and the cache copy is gone after the
        // move.
        assertEquals(JAR.length, result.progress.get());
        assertFalse(new File(cache, "plugin.jar").exists());
    }

    /** A wrong CRC fails all loadTimes downloads and removes the bad file; a local file with the right CRC is used without a download. */
    @Test
    public void crcDecidesBetweenRetryAndLocalReuse() {
        String url = base + "/jar";
        // A CRC plus one never matches, so with loadTimes 3 the file is requested three times
        // before null comes back.
        DownloadUrlInfo bad = new DownloadUrlInfo(url, 3, crcMap(url, crc(JAR) + 1));
        bad.setFileName("bad.jar");
        bad.setFileLocalPath(new File(local, "bad.jar").getPath());
        assertNull(new DownloadRequest(new DownloadUrlInfo[]{bad}, null, cache.getPath()).startDownload(cache + "/"));
        assertEquals(3, hits.get());
        assertFalse(new File(cache, "bad.jar").exists());

        File present = new File(local, "good.jar");
        LocalFileCRUDUtils.writeFile(present, new String(JAR));
        DownloadUrlInfo good = new DownloadUrlInfo(url, 3, crcMap(url, crc(JAR)));
        good.setFileName("good.jar");
        good.setFileLocalPath(present.getPath());
        // The local file already has the right CRC, so its path is returned and hits stays at 3.
        assertEquals(present.getPath(), new DownloadRequest(new DownloadUrlInfo[]{good}, null, cache.getPath()).startDownload(cache + "/"));
        assertEquals(3, hits.get());
    }

    /** A file name other than the local path's last segment: the renamed file's path comes back, and the next run reuses it. */
    @Test
    public void renamedFileIsReturnedAndReused() {
        String url = base + "/jar";
        DownloadUrlInfo info = new DownloadUrlInfo(url, 1, crcMap(url, crc(JAR)));
        // The name differs from plain.jar, the last segment of the path; the file lands under
        // local as named.jar, and the second run finds it there, so hits is 1.
        info.setFileName("named.jar");
        info.setFileLocalPath(new File(local, "plain.jar").getPath());
        String named = new File(local, "named.jar").getPath();
        assertEquals(named, new DownloadRequest(new DownloadUrlInfo[]{info}, null, cache.getPath()).startDownload(cache + "/"));
        assertEquals(named, new DownloadRequest(new DownloadUrlInfo[]{info}, null, cache.getPath()).startDownload(cache + "/"));
        assertEquals(1, hits.get());
    }

    /** Without a CRC the size is checked against Content-Length (any size passes without one), and a second URL is tried after the first fails. */
    @Test
    public void withoutCrcTheSizeIsCheckedAndTheNextUrlTried() {
        // No context serves /none, so this entry fails; both entries share one local path, so the
        // second URL's file lands where the first would have.
        DownloadUrlInfo missing = new DownloadUrlInfo(base + "/none", 1, null);
        missing.setFileName("sized.jar");
        missing.setFileLocalPath(new File(local, "sized.jar").getPath());
        DownloadUrlInfo sized = new DownloadUrlInfo(base + "/jar", 1, null);
        sized.setFileName("sized.jar");
        sized.setFileLocalPath(missing.getFileLocalPath());

        String path = new DownloadRequest(new DownloadUrlInfo[]{missing, sized}, null, cache.getPath()).startDownload(cache + "/");
        assertEquals(sized.getFileLocalPath(), path);
        assertEquals(JAR.length, new File(path).length());

        // Chunked, there is no Content-Length to compare against, and the file is accepted at the
        // size received.
        DownloadUrlInfo chunked = new DownloadUrlInfo(base + "/jar?chunked", 1, null);
        chunked.setFileName("chunked.jar");
        chunked.setFileLocalPath(new File(local, "chunked.jar").getPath());
        path = new DownloadRequest(new DownloadUrlInfo[]{chunked}, null, cache.getPath()).startDownload(cache + "/");
        assertEquals(JAR.length, new File(path).length());
    }

    /** A zip is unpacked, its files checked against the CRC table in its configinfo entry and copied to the unzip folder; one wrong CRC fails all. */
    @Test
    public void unzipIsCheckedAgainstTheConfiginfoTable() throws Exception {
        File target = new File(local, "unzipped");
        // On success the unzip folder's path is returned; the tempunzipfile folder in the cache is
        // removed whether the check passes or fails.
        assertEquals(target.getPath(), unzip(target));
        assertEquals("alpha", LocalFileCRUDUtils.readFile(target + "/a.txt"));
        assertEquals("beta", LocalFileCRUDUtils.readFile(target + "/sub/b.txt"));
        assertFalse(new File(cache, "tempunzipfile").exists());

        // The configinfo table still holds the CRC of beta, so the changed second file fails and
        // no unzip folder is made.
        zip = zip("a.txt", "alpha", "sub/b.txt", "changed");
        File other = new File(local, "other");
        assertNull(unzip(other));
        assertFalse(other.exists());
        assertFalse(new File(cache, "tempunzipfile").exists());
    }

    /** A file whose check throws (it has no CRC in the table) fails the zip although a later file passes. */
    @Test
    public void unzipFailsWhenAFileCannotBeChecked() throws Exception {
        // The table lists only sub/b.txt, so a.txt has no CRC and its check throws.
        zip = zip("a.txt", "alpha", "sub/b.txt", "beta", "sub/b.txt=" + crc("beta".getBytes()) + "\n");
        File target = new File(local, "unchecked");
        assertNull(unzip(target));
        assertFalse(target.exists());
    }

    /** stopDownload ends the running download, which then has no result. */
    @Test
    public void stopDownloadEndsTheRunningDownload() throws Exception {
        DownloadUrlInfo info = new DownloadUrlInfo(base + "/jar?slow", 1, crcMap("jar", crc(JAR)));
        info.setFileName("slow.jar");
        info.setFileLocalPath(new File(local, "slow.jar").getPath());
        DownloadTool tool = new DownloadTool();
        Result result = new Result();
        AtomicReference<String> path = new AtomicReference<>("running");
        // downloadFile blocks, so it runs on its own thread; path starts as running so that
        // assertNull tells a returned null apart from a call that never returned.
        Thread thread = new Thread(() -> path.set(tool.downloadFile(new DownloadUrlInfo[]{info}, result, cache.getPath(), cache.getPath())));
        thread.start();
        // Waits until the first 1000 bytes have been reported, so stopDownload meets a download in
        // progress.
        for (int i = 0; i < 1000 && result.progress.get() == 0; i++) {
            sleep();
        }
        tool.stopDownload();
        // Releasing the held response lets it end after the stop, and join waits up to 10 seconds
        // for the thread.
        release.countDown();
        thread.join(10000);
        assertNull(path.get());
        assertFalse(new File(info.getFileLocalPath()).exists());
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private String unzip(File target) throws Exception {
        // The whole zip's CRC is given under pack.zip, its file name, and setUnZipCheck asks for
        // it to be unpacked into target with its contents checked.
        DownloadUrlInfo info = new DownloadUrlInfo(base + "/zip", 1, crcMap("pack.zip", crc(zip)));
        info.setFileName("pack.zip");
        info.setFileLocalPath(new File(local, "pack.zip").getPath());
        info.setUnZipCheck(true);
        info.setUnzipDirPath(target.getPath());
        return new DownloadRequest(new DownloadUrlInfo[]{info}, null, cache.getPath()).startDownload(cache + "/");
    }

    private static byte[] zip(String name1, String text1, String name2, String text2) throws Exception {
        // The table always records the CRC of beta for the second entry, whatever text2 is, as
        // name=crc lines with decimal CRCs.
        return zip(name1, text1, name2, text2, name1 + "=" + crc(text1.getBytes()) + "\n" + name2 + "=" + crc("beta".getBytes()) + "\n");
    }

    private static byte[] zip(String name1, String text1, String name2, String text2, String config) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String[] entry : new String[][]{{name1, text1}, {name2, text2}, {"configinfo", config}}) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * CRC32.getValue gives the unsigned 32-bit value in a long, the form the CRC maps and the
     * configinfo table use here.
     */
    private static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static Map<String, Long> crcMap(String key, long crc) {
        Map<String, Long> map = new HashMap<>();
        map.put(key, crc);
        return map;
    }

    /**
     * Records what a download reports; the atomics and the volatile flag let the test thread read
     * values set on download or main threads.
     */
    private static class Result implements IDownloadInfoCallBack {
        final AtomicReference<String> path = new AtomicReference<>();
        final AtomicLong progress = new AtomicLong();
        volatile boolean failed;

        @Override
        public void onDownloadSpaceNotEnough(String savepath) {
            failed = true;
        }

        @Override
        public void onDownloadProgressCallback(long downloadsize, long fileSize) {
            progress.set(downloadsize);
        }

        @Override
        public void onDownloadCompleteCallback(String fileLocalPath) {
            path.set(fileLocalPath);
        }

        @Override
        public void onDownloadFail() {
            failed = true;
        }
    }
}
