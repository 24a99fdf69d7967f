/*
 * Robolectric tests for SNTPUtil.request that answer its queries with a minimal server on the
 * loopback address. The responder thread counts each request and replies with a 48-byte packet.
 * The reply carries the configured stratum, the client's transmit time echoed back, and
 * SERVER_TIME as both receive and transmit time, so results and retry counts can be asserted.
 */
package com.valvilin.tool.util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SNTP against a responder on 127.0.0.1, UDP port 123, as an NTP server answers. */
@RunWith(RobolectricTestRunner.class)
public class SNTPUtilTest {
    // 2021-06-01 00:00:00 UTC
    private static final long SERVER_TIME = 1622505600000L;
    /**
     * NTP timestamps count seconds from an earlier epoch than Unix time, and this constant is
     * added to Unix seconds to convert.
     */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;
    private final AtomicInteger requests = new AtomicInteger();
    private DatagramSocket responder;
    /**
     * Volatile because the test thread changes it while the responder thread reads it for each
     * reply.
     */
    private volatile int stratum = 2;

    @Before
    public void startResponder() throws Exception {
        responder = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 123));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[48];
            // Closing the socket in stopResponder makes receive throw, which ends the loop through
            // the catch.
            while (!responder.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    responder.receive(packet);
                    requests.incrementAndGet();
                    byte[] reply = new byte[48];
                    reply[0] = (byte) ((3 << 3) | 4);   // version 3, mode 4 (server)
                    reply[1] = (byte) stratum;
                    System.arraycopy(buffer, 40, reply, 24, 8);  // originate = client's transmit
                    // With equal receive and transmit times, the reply claims no server processing
                    // time.
                    writeTime(reply, 32, SERVER_TIME);
                    writeTime(reply, 40, SERVER_TIME);
                    responder.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                } catch (Exception closed) {
                    return;
                }
            }
        });
        thread.start();
    }

    @After
    public void stopResponder() {
        responder.close();
    }

    /** Job 27: the time comes back from the first site that answers. */
    @Test
    public void requestReturnsTheServerTime() {
        List<Long> results = new ArrayList<>();
        SNTPUtil.request(new String[]{"127.0.0.1"}, results::add);

        assertEquals(1, results.size());
        // One second of tolerance covers the loopback round trip.
        assertTrue(Math.abs(results.get(0) - SERVER_TIME) < 1000);
        assertEquals(1, requests.get());
    }

    /** An unsynchronised server (stratum 0) is no answer: every site is asked three times, then 0 is reported. */
    @Test
    public void invalidAnswersAreRetriedThenZeroReported() {
        stratum = 0;
        List<Long> results = new ArrayList<>();
        SNTPUtil.request(new String[]{"127.0.0.1", "127.0.0.1"}, results::add);

        assertEquals(1, results.size());
        assertEquals(0L, (long) results.get(0));
        // Two sites asked three times each gives six requests.
        assertEquals(6, requests.get());
    }

    /**
     * Writes a big-endian NTP timestamp: 32-bit seconds followed by a 32-bit binary fraction. For
     * 1500 ms the seconds field is 1 plus the offset, and the fraction is 500 * 2^32 / 1000 =
     * 0x80000000.
     */
    private static void writeTime(byte[] buffer, int offset, long time) {
        long seconds = time / 1000 + OFFSET_1900_TO_1970;
        long fraction = (time % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
