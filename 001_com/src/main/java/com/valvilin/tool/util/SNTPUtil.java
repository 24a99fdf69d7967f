/*
 * Obtains network time by querying NTP servers in turn through an SntpClient, retrying the whole
 * list, and reports the first result through a callback. A second method instead reads the Date
 * header of a plain HTTP response.
 */
package com.valvilin.tool.util;

import android.os.SystemClock;
import android.util.Log;

import com.smart.net.SntpClient;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * SNTP 服务器时间同步 (Simple Network Time Protocol)
 */
public class SNTPUtil {

    public static final String TAG = "tag_sntp";
    public static final int TIMEOUT = 3 * 1000;

    // 同步服务器
    private static String[] NTP_SERVERS = {"ntp.sjtu.edu.cn", "hk.pool.ntp.org",
            "cn.ntp.org.cn", "edu.ntp.org.cn", "hk.ntp.org.cn", "tw.ntp.org.cn", "us.ntp.org.cn"};

    public interface Callback {
        void onResult(long time);
    }

    public static void request(Callback callback) {
        request(NTP_SERVERS, callback);
    }

    /**
     * 同步网络时间
     */
    public static void request(String[] sites, Callback callback) {
        Log.i(TAG, "获取网络时间 " + (sites != null ? Arrays.toString(sites) : "sites is null"));
        if (sites == null) {
            return;
        }
        SntpClient client = new SntpClient();
        // Makes up to three passes over the list, with each request given a 3000 ms timeout. The
        // first success returns at once, so the seven default servers mean at most 21 requests.
        for (int i = 0; i < 3; i++) {
            for (String site : sites) {
                boolean result = false;
                try {
                    result = client.requestTime(site, TIMEOUT);
                } catch (Exception e) {
                    Log.e(TAG, "获取失败, 发生异常 " + site + ", " + e);
                }
                if (result) {
                    // Adds the time elapsed since the reference point to the NTP time. Example:
                    // NTP time T taken when elapsedRealtime was 10000, read when it is 10500,
                    // gives T + 500 ms.
                    long sysClock = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
                    Log.i(TAG, "获取到网络时间 " + site + " -> " + sysClock);
                    if (callback != null) {
                        callback.onResult(sysClock);
                    }
                    return;
                }
            }
        }
        if (callback != null) {
            // 0 tells the callback that no server answered in any pass.
            callback.onResult(0);
        }
    }

    /**
     * 通过百度服务器获取时间
     *
     * @return 如果获取失败返回 0
     */
    public static long requestBD() {
        long time = 0;
        try {
            URL url = new URL("http://www.baidu.com");
            URLConnection uc = url.openConnection();
            uc.connect();
            // getDate gives 0 when the response has no Date header, the same value returned after
            // an IOException.
            time = uc.getDate();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return time;
    }
}
