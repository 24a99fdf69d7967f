/*
 * Checks the byte and HTTP formats the TV client uses, each against a local peer. Helper.write and
 * Helper.encodeByte frame text as the start byte 0x1F, a four-byte little-endian length and the
 * payload followed by a newline. Helper.read is checked on a stream with leading junk and two
 * frames back to back. HttpUtils.getPostContent is checked against a JDK HttpServer that records
 * the posted form and answers 500 on /fail.
 */
package com.solrozo.iHotel.tv;

import com.solrozo.iHotel.tv.utils.Helper;
import com.solrozo.iHotel.tv.utils.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import static com.solrozo.iHotel.tv.TvClientTest.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** What goes over the wire: the channel's framing both ways and the signed endpoint lookup form. */
public class WireRulesTest {

    @Test
    public void writeFramesStartByteLittleEndianLengthPayloadNewline() throws Exception {
        // A socket pair on a free port (0) lets the test read exactly what write put on the wire.
        try (ServerSocket server = new ServerSocket(0); Socket tv = new Socket("127.0.0.1", server.getLocalPort());
             Socket peer = server.accept()) {
            Helper.write(tv, "{\"act\":\"heart\"}");
            // 5 header bytes, then 15 characters of JSON plus the newline = 16.
            byte[] frame = new byte[5 + 16];
            new DataInputStream(peer.getInputStream()).readFully(frame);
            // 0x1F, then 16 as 10 00 00 00 little-endian, then the ASCII payload with its newline.
            assertEquals("1F10000000" + hex("{\"act\":\"heart\"}\n".getBytes(StandardCharsets.US_ASCII)), hex(frame));
        }
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            longText.append('x');
        }
        byte[] frame = Helper.encodeByte(longText.toString().getBytes(StandardCharsets.US_ASCII));
        // 300 characters plus the newline = 301 = 0x012D, so the length bytes are 2D 01 00 00.
        assertEquals("1F2D010000", hex(frame).substring(0, 10));
        assertEquals(5 + 301, frame.length);
    }

    @Test
    public void readSkipsToTheStartByteAndTakesOneFrameAtATime() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // Bytes before the first 0x1F must be skipped, including a stray newline (10).
        wire.write(new byte[] {10, 0, 7});
        // The payload holds non-ASCII UTF-8, so the length counts bytes, not characters, and read
        // has to decode UTF-8.
        wire.write(Helper.encodeByte("{\"act\":\"test\",\"data\":\"电视\"}".getBytes(StandardCharsets.UTF_8)));
        // A hand-built second frame: start byte 31 (0x1F), length 2 and "ok" with no newline.
        wire.write(new byte[] {31, 2, 0, 0, 0, 'o', 'k'});
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(wire.toByteArray()));
        // The newline that encodeByte appended is not part of the returned text.
        assertEquals("{\"act\":\"test\",\"data\":\"电视\"}", Helper.read(in));
        assertEquals("ok", Helper.read(in));
        // Once the stream is used up, read throws EOFException rather than returning a value.
        assertThrows(EOFException.class, () -> Helper.read(in));
    }

    @Test
    public void lookupFormIsSignedWithTheSortedFieldsAndTheSecret() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Any path answers "ok" as a 2-byte body; only /fail gets status 500.
            int status = exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200;
            exchange.sendResponseHeaders(status, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.US_ASCII));
            exchange.close();
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort();
            // A HashMap has no fixed order, so the sign can match only if getPostContent sorts the
            // fields before signing.
            Map<String, String> form = new HashMap<>();
            form.put("sn", "SN-1");
            form.put("zone", "b");
            assertEquals("ok", HttpUtils.getPostContent(url + "/api/v2/getEndpoint", form));

            Map<String, String> sent = new TreeMap<>();
            for (String pair : body.get().split("&")) {
                sent.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            // getPostContent adds appId and sign to the two given fields.
            assertEquals("[appId, sign, sn, zone]", sent.keySet().toString());
            // The sign is the uppercase hex MD5 of the fields other than sign in key order, joined
            // as key=value with &, with clientSecret appended last.
            assertEquals(md5Upper("appId=YOUR_APP_ID&sn=SN-1&zone=b&clientSecret=YOUR_APP_SECRET"), sent.get("sign"));

            // Status 500 becomes an IOException with the message "status error", even though a
            // body was sent.
            IOException failed = assertThrows(IOException.class, () -> HttpUtils.getPostContent(url + "/fail", new HashMap<>()));
            assertEquals("status error", failed.getMessage());
        } finally {
            http.stop(0);
        }
    }

    private static String md5Upper(String text) throws Exception {
        // Reuses TvClientTest.hex, so the digest is compared in uppercase digits.
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
