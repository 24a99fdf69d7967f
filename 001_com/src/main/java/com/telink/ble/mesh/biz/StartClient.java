/*
 * Bridges a jar that is loaded at runtime and the Bluetooth mesh. startMqClient loads the jar with
 * DexClassLoader, creates its client class by reflection and starts it with the device serial and
 * a proxy listener. The static loader, class and instance fields it sets are what sendBleMesh
 * checks before it forwards bytes to the client's sendBytes. In the other direction, ClientHandler
 * receives the listener callbacks: it turns onMessage payloads into mesh messages through
 * assembleMessage and MeshService, and stores the token from onSendAuth. sendBleMesh also watches
 * outgoing bytes for two codes and then notifies another app's service through sendCardControl.
 */
package com.telink.ble.mesh.biz;

import android.content.Context;
import android.content.Intent;

import com.valvilin.tool.log.LogUtil;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.networking.AccessType;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.util.Arrays;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class StartClient {
    private static final String TAG = "MeshDemo";

    private static DexClassLoader pathClassLoader = null;

    private static Object clientObject = null;

    private static Class<?> clientClass = null;

    /**
     * These codes are compared with hex characters 2–5 of the bytes passed to sendBleMesh, which
     * are the second and third bytes.
     */
    private static String INSERT_CARD_CODE = "DD38";
    private static String PULL_CARD_CODE = "DD39";
    private static String CARD_CODE = "05";
    /**
     * 构建蓝牙消息
     *
     * @param params 消息参数
     * @return 组装好的消息
     */
    public static MeshMessage assembleMessage(byte[] params) {
        MeshMessage meshMessage = new MeshMessage();
        try {
            // 0xFFFF is the Bluetooth Mesh all-nodes address, so each message built here is
            // addressed to every node.
            int dstAdr = Integer.valueOf("FFFF", 16);
            int opcode = Integer.valueOf("0382", 16);
            int responseOpcode = -1;
            int responseMax = Integer.valueOf("1", 10);
            int retryCount = Integer.valueOf("0", 10);
            int ttl = Integer.valueOf("10", 10);
            int tidPos = Integer.valueOf("1");

            meshMessage.setDestinationAddress(dstAdr);
            meshMessage.setOpcode(opcode);
            meshMessage.setParams(params);
            meshMessage.setResponseOpcode(responseOpcode);
            meshMessage.setResponseMax(responseMax);
            meshMessage.setRetryCnt(retryCount);
            meshMessage.setTtl(ttl);
            meshMessage.setTidPosition(tidPos);
            meshMessage.setAccessType(AccessType.APPLICATION);

            // Any exception in this block is caught and the partly filled message is still
            // returned, so callers always get a non-null message.
            meshMessage.setAppKeyIndex(TelinkMeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meshMessage;
    }

    public static void sendBleMesh(byte[] bytes){
        try {
            // Returns silently until startMqClient has set all three fields; a start that failed
            // leaves clientObject null, so nothing is sent.
            if (pathClassLoader == null || clientObject == null || clientClass == null) {
                return ;
            }
            LogUtil.i(TAG, "sendBleMesh data:  " + Arrays.bytesToHexString(bytes));
            // Example: hex "01DD38AB0F" gives "DD38" and ends with "0F", so an insert notification
            // is sent. Input shorter than 3 bytes makes substring throw; the exception is caught,
            // so sendBytes is skipped.
            String newStr = Arrays.bytesToHexString(bytes).substring(2,6);
            LogUtil.e(TAG,"判断是否为插拔卡: " + newStr + " 插卡: "+ (newStr.equals(INSERT_CARD_CODE))+" 拔卡: " + (newStr.equals(PULL_CARD_CODE)));
            if(INSERT_CARD_CODE.equals(newStr) && Arrays.bytesToHexString(bytes).endsWith("0F")){
                sendCardControl(true);
            }
            if(PULL_CARD_CODE.equals(newStr) && Arrays.bytesToHexString(bytes).endsWith("0F")){
                sendCardControl(false);
            }
            // The bytes are forwarded whether or not a card code matched; the method is looked up
            // by reflection on each call.
            Method sendBytes = clientClass.getMethod("sendBytes",new Class<?>[]{byte[].class});
            sendBytes.invoke(clientObject,bytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * An explicit intent names the other package's service class. check=true sends action RESET
     * and false sends TURNOFF_TV, both with event MESH.
     */
    public static void sendCardControl(boolean check){
        Intent intent = new Intent();
        intent.setPackage("com.botu.control");
        intent.setClassName("com.botu.control", "com.botu.control.service.MessagePushService");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("event", "MESH");
        if(check){
            intent.putExtra("action", "RESET");//插卡
        }else {
            intent.putExtra("action", "TURNOFF_TV");//拔卡
        }
        // 启动控制端的service
        TelinkMeshApplication.getInstance().startService(intent);
    }
    public static void startMqClient(Context mContext) throws Exception {
        // Once a client instance exists, repeat calls do nothing.
        if (clientObject != null) {
            return ;
        }
        // The jar must already be at files/<ExecteService.jarName> under the app's data directory;
        // the dex output directory is created if it is missing.
        String jarTargetPath = "/data/data/" + mContext.getPackageName() + "/files/";
        String dexPath = jarTargetPath + ExecteService.jarName;
        String dexOutputDir = jarTargetPath + "/dex/";
        File outPutFile = new File(dexOutputDir);
        if (!outPutFile.exists()) {
            outPutFile.mkdirs();
        }

        // The parent loader is this class's loader, so the loaded code resolves shared classes
        // through the app, and native libraries come from the app's lib directory.
        pathClassLoader = new DexClassLoader(
                dexPath,
                dexOutputDir,
                "/data/data/" + mContext.getPackageName() + "/lib/",
                StartClient.class.getClassLoader()
        );


        ClientHandler mHandler = new ClientHandler(mContext);
        clientClass = pathClassLoader.loadClass("com.solrozo.iHotel.tv.TvClient");
        Class<?> iMsgClass = pathClassLoader.loadClass("com.solrozo.iHotel.tv.IMsgListener");
        // clientObject is set before configuration. If any step in the try fails, it is reset to
        // null so the next call retries, and the error is rethrown. The loader and class fields
        // stay set.
        clientObject = clientClass.newInstance();

        try {
            Method setUrl = clientClass.getMethod("setSandbox",new Class<?>[]{int.class});
            String urlType = SharedPreferenceUtil.getString("url_type");
            LogUtil.i(TAG,"urlType:  "+urlType);
            // Only "dev" selects 2; any other value, including a missing one, selects 1.
            if("dev".equals(urlType))
                setUrl.invoke(clientObject,2);
            else
                setUrl.invoke(clientObject,1);

            // The proxy implements the loaded listener interface, so each callback the client
            // makes lands in ClientHandler.invoke.
            Object impInstance = Proxy.newProxyInstance(pathClassLoader, new Class[]{iMsgClass}, mHandler);
            Method startClient = clientClass.getMethod("start", new Class<?>[]{String.class,iMsgClass});
            startClient.invoke(clientObject, TelinkMeshApplication.getInstance().getSn(),impInstance);
        } catch (Exception e) {
            clientObject = null;
            throw e;
        }
    }

    /**
     * Dispatches on method name alone and returns null for every callback.
     */
    static class ClientHandler implements InvocationHandler {

        Context mContext;

        public ClientHandler(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            LogUtil.i(TAG, "method name:  " + methodName);
            if ("onMessage".equals(methodName)) {
                String data = Arrays.bytesToHexString((byte[]) args[0]);
                LogUtil.i(TAG, "onMessage data:  " + data);
                // The "0111" prefix is placed in front of the client's payload, the same lead
                // SendNumActivity uses for its frames.
                String text = "0111" + data;

                try {
                    MeshMessage meshMessage = assembleMessage(Arrays.hexToBytes(text));
                    if (meshMessage == null)
                        return null;

                    boolean sendSuccess = MeshService.getInstance().sendMeshMessage(meshMessage);
                    String info = String.format("send message: opcode -- %04X params -- %s", meshMessage.getOpcode(), Arrays.bytesToHexString(meshMessage.getParams()));
                    // A failed send is only logged; nothing is reported back to the client.
                    if (!sendSuccess) {
                        info += " -> failed";
                    }
                    LogUtil.i(TAG, "onMessage send msg:  " + info);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("onSendAuth".equals(methodName)) {
                String accessToken = (String) args[0];
                LogUtil.i(TAG, "onSendUser accessToken received");
                // The token is stored first, then ExecteService is started with the extra
                // get_device=1.
                SharedPreferenceUtil.set("access_token", accessToken);
                Intent intent = new Intent();
                intent.setClass(mContext, ExecteService.class);
                intent.putExtra("get_device", "1");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startService(intent);
            } else if ("onStartupComplete".equals(methodName)) {
                // 无需处理
            } else if ("onError".equals(methodName)) {
                // 无需处理
            } else if ("onLog".equals(methodName)) {
                try {
                    // A failed cast of the log argument is caught and printed instead of reaching
                    // the client.
                    String text = (String) args[0];
                    LogUtil.i("onLog", text);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
