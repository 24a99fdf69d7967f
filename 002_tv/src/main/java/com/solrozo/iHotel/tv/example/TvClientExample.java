/*
 * Command-line host for TvClient: it picks the sandbox from the optional second argument, feeds
 * each line of standard input to the client from a background thread, and prints every listener
 * callback. start runs on the main thread and blocks while connected; once it returns, the process
 * exits.
 */
package com.solrozo.iHotel.tv.example;

import com.solrozo.iHotel.tv.IMsgListener;
import com.solrozo.iHotel.tv.TvClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 插件宿主示例：做 app (StartClient / ExecteService) 的那部分，不多做。
 * 参数：设备 SN [sandbox: 1 正式(默认) / 2 测试]。收到的回调都打印出来；
 * 标准输入的每一行是一帧设备上报 (十六进制) 交给 TvClient.sendHex，输入 close 则调用 TvClient.close()。
 */
public class TvClientExample {

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: TvClientExample <sn> [sandbox]");
            System.exit(2);
        }
        // A non-numeric second argument throws NumberFormatException out of main before anything
        // starts.
        TvClient.setSandbox(args.length > 1 ? Integer.parseInt(args[1]) : 1);

        Thread reports = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        line = line.trim();
                        // Trimming first means a padded "close" still closes, and blank lines are
                        // skipped rather than sent.
                        if ("close".equals(line)) {
                            TvClient.close();
                        } else if (!line.isEmpty()) {
                            try {
                                TvClient.sendHex(line);
                            } catch (RuntimeException e) {
                                System.out.println("refused: " + e.getMessage());
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // As a daemon, the reader never keeps the JVM alive after start returns.
        reports.setDaemon(true);
        reports.start();

        TvClient.start(args[0], new IMsgListener() {
            @Override
            public void onStartupComplete() {
                System.out.println("onStartupComplete");
            }

            @Override
            public void onMessage(byte[] bytes) {
                StringBuilder hex = new StringBuilder();
                for (byte b : bytes) {
                    // Masking with 0xff gives 0 to 255, so each byte prints as exactly two
                    // uppercase digits.
                    hex.append(String.format("%02X", b & 0xff));
                }
                System.out.println("onMessage " + hex + " (" + bytes.length + " bytes)");
            }

            @Override
            public void onError(String msg) {
                System.out.println("onError " + msg);
            }

            @Override
            public void onSendAuth(String token) {
                System.out.println("onSendAuth " + token);
            }

            @Override
            public void onLog(String msg) {
                System.out.println("onLog " + msg);
            }
        });
        System.out.println("TvClient.start returned");
        // Ends the process even if non-daemon threads are still running.
        System.exit(0);
    }
}
