/*
 * Keeps a device connected to the server over a TCP socket. start asks an HTTP lookup for an
 * access point and falls back to a default host and port, then startClient reads messages until
 * the stream ends or close is called. start reconnects until the close signal is set. Each
 * incoming message is parsed into a JsonContext, and its act picks an IAction class whose non-null
 * reply is written back; messages with no mapped class go to the listener as bytes. The socket,
 * device serial and both flags are static and shared, so the send methods and close act on
 * whichever connection is current.
 */
package com.solrozo.iHotel.tv;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrozo.iHotel.tv.context.AnalysisOpt;
import com.solrozo.iHotel.tv.context.JsonContext;
import com.solrozo.iHotel.tv.test.Heart2Thread;
import com.solrozo.iHotel.tv.test.HeartThread;
import com.solrozo.iHotel.tv.utils.ClassMapUtils;
import com.solrozo.iHotel.tv.utils.Helper;
import com.solrozo.iHotel.tv.utils.HttpUtils;
import com.solrozo.iHotel.tv.utils.LoggerUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TvClient {

    private static final String ENDPOINT_LOCAL = "http://localhost:9080/iHotelWeb";
    private static final String ENDPOINT_DEV = "http://dev.tvservice.example";
    private static final String ENDPOINT_CLOUD = "http://cloud.tvservice.example";

    private static final String DEF_ENDPOINT_LOCAL = "127.0.0.1";
    private static final String DEF_ENDPOINT_DEV = "dev.tvservice.example";
    private static final String DEF_ENDPOINT_CLOUD = "ap.tvservice.example";

    /**
     * Port used only with the fallback host, when the lookup yields no access point.
     */
    private static final int DEF_PORT = 60053;
    /** 客户端是否停止 **/
    public static volatile boolean isFinish = false;
    /** 客户端主动发出的关闭信号 **/
    public static volatile boolean isCloseSignal = false;
    /** 设备唯一标识 **/
    private static String deviceSn;
    private static volatile Socket socket;
    /** 空调设备温度数据 **/
    public static Integer temperature;

    /**
     * Lookup base URL and fallback host are switched together by setSandbox; a change takes effect
     * at the next connection attempt in start.
     */
    private static String ENDPOINT = ENDPOINT_CLOUD;
    private static String DEF_ENDPOINT = DEF_ENDPOINT_CLOUD;

    public static void start(String tid,IMsgListener listener) throws IOException {
        // 断线后循环重新连接，直到调用 close()
        do {
            LoggerUtils.info("客户端接收命令程序启动...");
            TvClient.deviceSn = tid;

            // Reset to 28 on every connection attempt; TemperatureAnalysis overwrites it from
            // incoming frames.
            temperature = 28;

            Map<String, String> data = new HashMap<String, String>();
            data.put("sn",deviceSn);

            String result = null;
            try {
                // If the lookup fails, result stays null, Gson returns null for null input, and
                // the fallback branch below runs.
                result = HttpUtils.getPostContent(ENDPOINT + "/api/v2/getEndpoint",data);
            } catch (IOException e) {
                LoggerUtils.error("获取接入点失败：" + e.getMessage());
            }

            Map json = new Gson().fromJson(result, new TypeToken<Map>() {}.getType());
            // Gson reads a JSON true as Boolean.TRUE, so only a boolean result matches, not the
            // string "true".
            if (json != null && json.containsKey("result") && json.get("result").equals(true)) {
                String endpoint = json.get("endpoint").toString();
                // Gson reads untyped JSON numbers as Double, so the port arrives as text like
                // "60053.0"; parsing as float and casting drops the fraction.
                float port = Float.parseFloat(json.get("port").toString());
                LoggerUtils.info("接入分配的接入点：" + endpoint);
                startClient(endpoint,(int)port,listener);
            } else {
                LoggerUtils.info(json != null ? json.get("msg") : "未取得接入点");
                LoggerUtils.info("接入公海池:" + DEF_ENDPOINT);
                startClient(DEF_ENDPOINT, DEF_PORT, listener);
            }
        } while (!isCloseSignal);
    }

    private static void startClient(String endpoint,int port,IMsgListener listener) throws IOException {
        // Connecting blocks; an IOException here propagates out of start and ends the reconnect
        // loop.
        socket = new Socket(endpoint, port);
        int index = 0;
        String msg;
        InputStream is = socket.getInputStream();
        DataInputStream input = new DataInputStream(is);

        // 启动线程发送心跳
        new Thread(new HeartThread(deviceSn)).start();
        new Thread(new Heart2Thread(deviceSn)).start();

        // The listener is told about startup and handed to LoggerUtils before the auth request
        // goes out.
        listener.onStartupComplete();
        LoggerUtils.setListener(listener);
        // Requests a token right after connecting; the server's answer arrives as an ordinary
        // message in the loop below.
        getAuth();

        while (!isFinish && !isCloseSignal) {
            try {
                msg = Helper.read(input);
                LoggerUtils.info("服务器说 " + index + "：" + msg);

                JsonContext ji = new JsonContext(msg);
                // A new action instance is created for each message, so actions keep no state
                // between messages.
                Class cls = ClassMapUtils.getClass(ji.getAct());
                if (cls != null) {
                    IAction action = (IAction) cls.newInstance();
                    String response = action.doAction(ji,listener);
                    LoggerUtils.info("replay msg:" + response);
                    // A null reply means nothing is written back to the server.
                    if (response != null) {
                        Helper.write(socket,response);
                        LoggerUtils.info("发送回复成功...");
                    } else {
                        LoggerUtils.error("未指定回复内容...");
                    }
                } else {
                    // Acts with no mapped class reach the listener as raw bytes.
                    byte[] bytes = ji.getBytes();
                    listener.onMessage(bytes);
                }

            } catch (EOFException | SocketException e) {
                e.printStackTrace();
                // End of stream, or the socket error that close triggers, ends this connection;
                // setting isFinish makes sure the loop stops.
                isFinish = true;
                LoggerUtils.error("退出");
                listener.onError(e.getMessage());
                break;
            } catch (Exception e) {
                // Other failures, such as a malformed message or a failed instantiation, are
                // reported, and the loop goes on to the next message.
                e.printStackTrace();
                listener.onError(e.getMessage());
            }
            index++;
        }
        socket.close();
        // Without a close signal, isFinish is cleared so that the next connection made by start
        // can run its read loop.
        if (!isCloseSignal) {
            isFinish = false;
            LoggerUtils.info("准备重新连接");
        }
    }


    private static void getAuth() {

        // Sends {act:getAuth, from:tv, tid:serial} on the current socket.
        JsonContext jsonContext = new JsonContext("{}");
        jsonContext.setAttr("act","getAuth");
        jsonContext.setAttr("from", "tv");
        jsonContext.setAttr("tid", deviceSn);
        Helper.write(socket, jsonContext.toJson());
    }
    public static void sendBytes(byte[] bytes) {

        // When AnalysisOpt finds no matching frame it returns null, and nothing is sent.
        JsonContext jsonContext = AnalysisOpt.parse(bytes);
        if (jsonContext != null) {
            jsonContext.setAttr("tid", deviceSn);
            String json = jsonContext.toJson();
            LoggerUtils.info("发送给服务器：" + json);
            Helper.write(socket, json);
        } else {
            LoggerUtils.info("没有找到要发送的内容");
        }
    }
    public static void sendHex(String hex) {
        List<Integer> list = new ArrayList<>();
        // Each pair of hex digits becomes one byte value, e.g. "F0DD" gives [240, 221]; an
        // odd-length string makes the last substring throw.
        for (int i = 0; i < hex.length(); i+=2) {
            list.add(Integer.parseInt(hex.substring(i,i+2),16));
        }
        byte[] bytes = Helper.toByte(list);
        sendBytes(bytes);
    }
    public static void sendStr(String data) {
        Helper.write(socket,data);
    }
    public static void setSandbox(int sandbox) {
        // 1 selects cloud, 2 dev and 3 local; any other value keeps the current pair.
        if (sandbox == 1) {
            ENDPOINT = ENDPOINT_CLOUD;
            DEF_ENDPOINT = DEF_ENDPOINT_CLOUD;
        } else if (sandbox == 2) {
            ENDPOINT = ENDPOINT_DEV;
            DEF_ENDPOINT = DEF_ENDPOINT_DEV;
        } else if (sandbox == 3) {
            ENDPOINT = ENDPOINT_LOCAL;
            DEF_ENDPOINT = DEF_ENDPOINT_LOCAL;
        }
    }
    public static void close() {
        // Both flags are set before the socket closes, so when the blocked read fails, the read
        // loop and start's reconnect loop both stop.
        isFinish = true;
        isCloseSignal = true;
        // 关闭连接，使阻塞中的读取立即结束
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static String getEndpoint() {
        return ENDPOINT;
    }
}
