/*
 * Turns key-code start requests into mesh commands. onStartCommand reads a key code and a
 * current-state string from the Intent and posts them to mHandler. handleMessage picks a hex
 * parameter string for each key, usually toggling or cycling the state. sendMeshMessage prefixes
 * that string, builds a MeshMessage through assembleMessage with fixed destination, opcode,
 * response, ttl and tid settings, and hands it to the foundation mesh service. For keys with
 * state, sendMsgUpState then starts another app's service with the new state; inputKey, action and
 * newState are fields shared across calls.
 */
package com.telink.ble.mesh.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.valvilin.tool.log.LogUtil;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.networking.AccessType;
import com.telink.ble.mesh.model.MessageModel;
import com.telink.ble.mesh.util.Arrays;

/**
 * 蓝牙控制服务
 */

public class MeshService extends Service {
    private static final String TAG = MeshService.class.getSimpleName();
    /**
     * Last key code received. It stays from earlier starts when a later Intent has no keyCode
     * extra, and is -1 until one arrives, which matches no case in the handler.
     */
    private int inputKey = -1;
    /**
     * Current state string sent by the caller, such as "turnOn"; the handler reads it to pick the
     * opposite or next state. It is reused when a later Intent has no action extra.
     */
    private String action = null;
    /**
     * State computed by the handler and reported back. Because it is a field, a branch that does
     * not assign it reports the value left by an earlier key.
     */
    private String newState = null;

    public MeshService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent is ignored and nothing is posted to the handler.
        if (intent != null) {
            if (intent.hasExtra("keyCode")) {
                inputKey = intent.getIntExtra("keyCode", -1);
            }
            if (intent.hasExtra("action")) {
                action = intent.getStringExtra("action");
            }
            LogUtil.e(TAG, "onStartCommand action: " + action + " inputKey: " + inputKey);
            // The key becomes msg.what and the state string msg.obj, so the switch dispatches on
            // the key and reads the state from the message.
            Message msg = new Message();
            msg.what = inputKey;
            msg.obj = action;
            mHandler.sendMessage(msg);
        }
        // Returns the superclass result, so restart behaviour is the Service default.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Built without a Looper argument, so it is tied to the looper of the thread that creates the
     * service, and handleMessage and its Toasts run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Copies the posted state back into the field, so action matches what was sent with
            // this message.
            action = (String) msg.obj;
            switch (msg.what) {
                // Two-way toggle. Only the exact second state string selects the first branch; any
                // other action, including null, sends the second command and reports that state.
                case 60://阅读/观影
                    if ("观影".equals(action)) {
                        newState = "阅读";
                        sendMeshMessage("F0DD36010000000000000001000000050F");
                    } else {
                        newState = "观影";
                        sendMeshMessage("F0DD37010000000000000001000000060F");
                    }
                    sendMsgUpState(60, newState);
                    break;
                case 61://睡眠关灯
                    LogUtil.i(TAG, "睡眠关灯 : " + action);
                    sendMeshMessage(MessageModel.MSG_MODE_SLEEP);

                    break;
                case 65://明亮开灯
                    LogUtil.i(TAG, "明亮开灯  : " + action);
                    sendMeshMessage(MessageModel.MSG_MODE_BRIGHT);
                    break;
                // Same toggle shape as key 60, with a different pair of state strings and hex
                // commands.
                case 67://浪漫/休闲
                    if ("休闲".equals(action)) {
                        newState = "浪漫";
                        sendMeshMessage("F0DD34010000000000000001000000030F");
                    } else {
                        newState = "休闲";
                        sendMeshMessage("F0DD35010000000000000001000000040F");
                    }
                    sendMsgUpState(67, newState);
                    break;
                // A caller sending "turnOff" gets the open command and "turnOn" reported, and
                // "turnOn" gives the reverse. Any other value, including null, is treated like
                // "turnOff", so an unknown state opens.
                case 188://空调开关
                    LogUtil.i(TAG, "空调开关: " + action);
                    if ("turnOff".equals(action)) {//开||关
                        LogUtil.i(TAG, "空调 开");
                        newState = "turnOn";
                        sendMeshMessage(MessageModel.MSG_AIR_CONDITION_OPEN);
                    } else if ("turnOn".equals(action)) {
                        LogUtil.i(TAG, "空调 关");
                        newState = "turnOff";
                        sendMeshMessage(MessageModel.MSG_AIR_CONDITION_CLOSE);
                    } else {
                        LogUtil.i(TAG, "空调 开");
                        newState = "turnOn";
                        sendMeshMessage(MessageModel.MSG_AIR_CONDITION_OPEN);
                    }
                    sendMsgUpState(188, newState);
                    break;
                // Cycles COOL to HEAT to FAN and back to COOL. FAN, null or any unknown value
                // falls to the else branch and selects COOL.
                case 186://空调模式
                    LogUtil.i(TAG, "空调模式: " + action);
                    if ("COOL".equals(action)) {
                        LogUtil.i(TAG, "制热");
                        newState = "HEAT";
                        sendMeshMessage(MessageModel.MSG_AIR_CONDITION_HEAT);
                    } else if ("HEAT".equals(action)) {
                        LogUtil.i(TAG, "送风");
                        newState = "FAN";
                        sendMeshMessage(MessageModel.MSG_AIR_CONDITION_VENTILATE);
                    } else {
                        LogUtil.i(TAG, "制冷");
                        newState = "COOL";
                        sendMeshMessage(MessageModel.MSG_AIR_CONDITION_COLD);
                    }
                    sendMsgUpState(186, newState);
                    break;
                // Cycles min to middle to max to auto and back to min. Moving to auto, whether
                // from max or from an unknown value, sends no mesh command and only reports the
                // state.
                case 184://空调切速
                    LogUtil.i(TAG, "空调切速: " + action);
                    if ("min".equals(action)) {
                        LogUtil.i(TAG, "切中速");
                        newState = "middle";
                        sendMeshMessage(MessageModel.MSG_AIR_CONDITION_MEDIUM_SPEED);
                    } else if ("middle".equals(action)) {
                        LogUtil.i(TAG, "切高速");
                        newState = "max";
                        sendMeshMessage(MessageModel.MSG_AIR_CONDITION_QUICK_SPEED);
                    } else if ("max".equals(action)) {
                        LogUtil.i(TAG, "切自动");
                        newState = "auto";
                    } else if ("auto".equals(action)) {
                        LogUtil.i(TAG, "切慢速");
                        newState = "min";
                        sendMeshMessage(MessageModel.MSG_AIR_CONDITION_SLOW_SPEED);
                    } else {
                        LogUtil.i(TAG, "切自动");
                        newState = "auto";
                    }
                    sendMsgUpState(184, newState);
                    break;
                // Only "turnOn" and "turnOff" send a command. For any other action newState is not
                // assigned, so the report carries whatever the previous key left in it.
                case 185://排风开关
                    LogUtil.i(TAG, "排风开关: " + action);
                    if ("turnOn".equals(action)) {//开||关
                        LogUtil.i(TAG, "排风 开");
                        newState = "turnOff";
                        sendMeshMessage(MessageModel.MSG_VENTILATOR_CLOSE);
                    } else if ("turnOff".equals(action)) {
                        LogUtil.i(TAG, "排风 关");
                        newState = "turnOn";
                        sendMeshMessage(MessageModel.MSG_VENTILATOR_OPEN);
                    }
                    sendMsgUpState(185, newState);
                    break;
                // Both key codes set the temperature directly, and action must be a decimal
                // integer string because Integer.parseInt throws on anything else. Each value from
                // 16 to 32 maps to one constant; other values send nothing, and no state is
                // reported for these keys.
                case 187://空调温度
                case 189:
                    LogUtil.i(TAG, "空调温度 调到 " + Integer.parseInt(action));
                    switch (Integer.parseInt(action)) {
                        case 16:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_16);
                            break;
                        case 17:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_17);
                            break;
                        case 18:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_18);
                            break;
                        case 19:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_19);
                            break;
                        case 20:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_20);
                            break;
                        case 21:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_21);
                            break;
                        case 22:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_22);
                            break;
                        case 23:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_23);
                            break;
                        case 24:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_24);
                            break;
                        case 25:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_25);
                            break;
                        case 26:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_26);
                            break;
                        case 27:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_27);
                            break;
                        case 28:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_28);
                            break;
                        case 29:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_29);
                            break;
                        case 30:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_30);
                            break;
                        case 31:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_31);
                            break;
                        case 32:
                            sendMeshMessage(MessageModel.MSG_AIR_CONDITION_32);
                            break;
                    }
                    break;
                // Both key codes map "turnOff" to the close command and any other action,
                // including null, to open, without reporting state back.
                case 190://窗帘开关
                case 191:
                    LogUtil.i(TAG, "窗帘开关: " + action);
                    if ("turnOff".equals(action)) {//开||关
                        LogUtil.i(TAG, "窗帘 关");
                        sendMeshMessage(MessageModel.MSG_CLOSE_CURTAIN);
                    } else {
                        LogUtil.i(TAG, "窗帘 开");
                        sendMeshMessage(MessageModel.MSG_OPEN_CURTAIN);
                    }
                    break;

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends one command and reports the outcome. The Toast appears only when the foundation
     * service accepts the message; otherwise the log line ends with "-> failed". A null params or
     * a null from assembleMessage sends nothing, and any exception while building or sending is
     * printed and swallowed.
     */
    private void sendMeshMessage(String params) {
        try {
            if (params != null) {
                // Every payload gets the same four-character prefix; for example, "ABCD" becomes
                // "0111ABCD" before assembleMessage turns it into bytes.
                MeshMessage command = assembleMessage("0111" + params);
                if (command != null) {
                    boolean isSendMeshMsg = com.telink.ble.mesh.foundation.MeshService.getInstance().sendMeshMessage(command);
                    //send message
                    String info = String.format("send message: opcode -- %04X params -- %s",
                            command.getOpcode(), Arrays.bytesToHexString(command.getParams()));
                    if (!isSendMeshMsg) {
                        info += (" -> " + "failed");
                    } else {
                        Toast.makeText(this, "执行成功", Toast.LENGTH_SHORT).show();
                    }
                    LogUtil.e(TAG, "sendMeshMessage : " + info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新应用状态
     */
    private void sendMsgUpState(int keyCode, String state) {
        Intent itemStart = new Intent();
        itemStart.setPackage("com.botu.control");
        itemStart.setClassName("com.botu.control", "com.botu.control.service.BDExcuteService");
        itemStart.setAction("mesh_up_state");
        itemStart.putExtra("keyCode", keyCode);
        itemStart.putExtra("action", state);
        itemStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(itemStart);
    }

    /**
     * Builds a MeshMessage from fixed settings written as strings, each parsed and logged in turn;
     * params is the full hex payload. It returns null only through the empty or range checks,
     * after showing a Toast.
     */
    private MeshMessage assembleMessage(String params) throws Exception {
        String dstInput = "FFFF";
        LogUtil.i(TAG, "MeshService dstInput: " + dstInput);
        if (TextUtils.isEmpty(dstInput)) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            return null;
        }

        // Parsed as hex: "FFFF" gives 65535, the largest value that passes the range check below.
        int dstAdr = Integer.valueOf(dstInput, 16);
        LogUtil.i(TAG, "MeshService dstAdr ---> " + dstAdr);
        if (dstAdr > 0xFFFF) {
            Toast.makeText(this, "invalid dst adr!", Toast.LENGTH_SHORT).show();
            return null;
        }

        String opcodeInput = "0382";
        LogUtil.i(TAG, "MeshService opcodeInput: " + opcodeInput);
        int opcode;
        if (TextUtils.isEmpty(opcodeInput)) {
            Toast.makeText(this, "input opcode!", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Hex parse: "0382" gives 3*256 + 8*16 + 2 = 898.
        opcode = Integer.valueOf(opcodeInput, 16);
        LogUtil.i(TAG, "MeshService opcode ---> " + opcode);

        // params is trimmed first, so spaces around the payload do not reach the byte array.
        byte[] paramBytes = Arrays.hexToBytes(params.trim());
        LogUtil.i(TAG, "MeshService params ---> " + java.util.Arrays.toString(paramBytes));

        String rspOpcodeInput = "0382";
        LogUtil.i(TAG, "MeshService rspOpcodeInput: " + rspOpcodeInput);
        int rspOpcode;
        int rspMax;
        int retryCnt;
        // An empty response opcode makes the message carry -1 with zero response count and
        // retries. Otherwise the response opcode, the expected response count (1) and the retry
        // count (0) are each parsed.
        if (TextUtils.isEmpty(rspOpcodeInput)) {
            rspOpcode = -1;
            rspMax = 0;
            retryCnt = 0;
            LogUtil.i(TAG, "MeshService rspOpcodeInput is Empty");
        } else {
            LogUtil.i(TAG, "MeshService rspOpcodeInput not Empty");
            rspOpcode = Integer.valueOf(rspOpcodeInput, 16);
            LogUtil.i(TAG, "MeshService rspOpcode ---> " + rspOpcode);

            String rspMaxInput = "1";
            if (TextUtils.isEmpty(rspMaxInput)) {
                rspMax = 0;
            } else {
                rspMax = Integer.valueOf(rspMaxInput, 10);
            }
            LogUtil.i(TAG, "MeshService rspMax ---> " + rspMax);

            String retryCntInput = "0";
            if (TextUtils.isEmpty(retryCntInput)) {
                retryCnt = 0;
            } else {
                retryCnt = Integer.valueOf(retryCntInput, 10);
            }
            LogUtil.i(TAG, "MeshService retryCnt ---> " + retryCnt);
        }


        String ttlInput = "10";
        if (TextUtils.isEmpty(ttlInput)) {
            Toast.makeText(this, "input ttl!", Toast.LENGTH_SHORT).show();
            return null;
        }
        LogUtil.i(TAG, "MeshService ttlInput: " + ttlInput);
        // Parsed in decimal, unlike the opcode and address, so "10" gives a ttl of 10.
        int ttl = Integer.valueOf(ttlInput, 10);
        LogUtil.i(TAG, "MeshService ttl ---> " + ttl);

        String tidInput = "1";
        int tidPosition;
        // An empty tid input would give -1; "1" sets tid position 1 in the MeshMessage.
        if (TextUtils.isEmpty(tidInput)) {
            tidPosition = -1;
        } else {
            tidPosition = Integer.valueOf(tidInput);
        }
        LogUtil.i(TAG, "MeshService tidPosition ---> " + tidPosition);


        MeshMessage command = new MeshMessage();
        command.setDestinationAddress(dstAdr);
        command.setOpcode(opcode);
        command.setParams(paramBytes);
        command.setResponseOpcode(rspOpcode);
        command.setResponseMax(rspMax);
        command.setRetryCnt(retryCnt);
        command.setTtl(ttl);
        command.setTidPosition(tidPosition);
        // Sent as an application message, using the default app key index read from the
        // application's mesh info each time a message is built.
        command.setAccessType(AccessType.APPLICATION);
        command.setAppKeyIndex(TelinkMeshApplication.getInstance().getMeshInfo().getDefaultAppKeyIndex());
        return command;
    }
}
