/*
 * Asks one NTP server for the time over UDP and keeps the result together with the elapsedRealtime
 * value at which it was computed. A caller can then derive the current network time as
 * getNtpTime() + (elapsedRealtime() - getNtpTimeReference()). requestTime builds a 48-byte client
 * packet, stamps it with writeTimeStamp, reads the server's three timestamps with readTimeStamp,
 * checks the reply header and computes the clock offset. Both fields stay 0 until a call returns
 * true, and a false return keeps the previous values.
 */
package com.smart.net;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTP客户端 (RFC 4330)：向NTP服务器的UDP 123端口请求一次时间
 */
public class SntpClient {

    private static final int NTP_PORT = 123;
    /**
     * The 48-byte NTP header without extensions. The request and the reply share one buffer of
     * this size.
     */
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int NTP_MODE_BROADCAST = 5;
    private static final int NTP_VERSION = 3;
    /**
     * Leap indicator 3 means the server's clock is not synchronized.
     */
    private static final int NTP_LEAP_NOSYNC = 3;
    /**
     * Valid server strata are 1 to 15; 0 is rejected.
     */
    private static final int NTP_STRATUM_MAX = 15;

    /**
     * Byte offsets of the three 64-bit timestamps in the header.
     */
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;

    // 1900-01-01 到 1970-01-01 的秒数(其间17个闰年)
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    // 本次请求算出的网络时间(毫秒)
    private long mNtpTime;
    // 算出mNtpTime时的SystemClock.elapsedRealtime()
    private long mNtpTimeReference;

    /**
     * 请求一次时间
     *
     * @param host    服务器
     * @param timeout 等待应答的超时(毫秒)
     * @return 得到有效应答时为true；解析、发送失败或超时抛出IOException
     */
    public boolean requestTime(String host, int timeout) throws IOException {
        DatagramSocket socket = null;
        try {
            InetAddress address = InetAddress.getByName(host);
            socket = new DatagramSocket();
            // The timeout applies to receive. When it expires, SocketTimeoutException, an
            // IOException, propagates to the caller.
            socket.setSoTimeout(timeout);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);
            // LI = 0, VN = 3, Mode = 3 (client)
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            // Wall clock and elapsedRealtime are read together. responseTime is later derived from
            // the monotonic delta, so a wall-clock change during the exchange does not skew it.
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            // The server copies this transmit stamp into the reply's originate field, which is why
            // originateTime is read back from offset 24.
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(request);

            // The reply overwrites the request in the same buffer.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // Example: requestTime 1000000 with ticks going from 500 to 620 gives responseTime
            // 1000120.
            long responseTime = requestTime + (responseTicks - requestTicks);

            // The leap indicator is the top two bits of byte 0, the mode is its low three bits,
            // and the stratum is byte 1.
            int leap = (buffer[0] >> 6) & 0x3;
            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // Rejects unsynchronized servers, replies that are not from a server or broadcast,
            // out-of-range strata, and a zero transmit stamp, which readTimeStamp reports as 0.
            if (leap == NTP_LEAP_NOSYNC || (mode != NTP_MODE_SERVER && mode != NTP_MODE_BROADCAST)
                    || stratum < 1 || stratum > NTP_STRATUM_MAX || transmitTime == 0) {
                return false;
            }

            // offset = ((T2 - T1) + (T3 - T4)) / 2
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            mNtpTime = responseTime + clockOffset;
            mNtpTimeReference = responseTicks;
            return true;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    public long getNtpTime() {
        return mNtpTime;
    }

    public long getNtpTimeReference() {
        return mNtpTimeReference;
    }

    private long read32(byte[] buffer, int offset) {
        // The first byte is shifted as a long, so bytes 0x80,0,0,0 give 2147483648 rather than a
        // negative int.
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    /**
     * NTP时间戳(1900年起的秒 + 1/2^32秒的小数) 转为 1970年起的毫秒
     */
    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // An all-zero stamp means unset and maps to 0 rather than a 1900 date. The transmitTime
        // check above relies on this.
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        // Example: fraction 0x80000000 gives 2147483648 * 1000 / 2^32 = 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private void writeTimeStamp(byte[] buffer, int offset, long time) {
        // Example: time 1500 splits into 1 second and 500 ms. The fraction becomes 500 * 2^32 /
        // 1000 = 0x80000000, and the seconds are shifted to the 1900 epoch and written big-endian
        // as 32 bits.
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds);
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);
        buffer[offset] = (byte) (fraction);
    }
}
