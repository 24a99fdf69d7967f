/*
 * Decodes a power-switch status frame into a commit JSON message; toHex returns null.
 */
package com.solrozo.iHotel.tv.analysis;

import com.solrozo.iHotel.tv.IAnalysis;
import com.solrozo.iHotel.tv.context.JsonContext;
import com.solrozo.iHotel.tv.utils.Helper;

import java.util.List;

/**
 * 命令解析
 *
 */
public class PowerSwitchAnalysis implements IAnalysis {
    @Override
    public JsonContext toJson(List<Integer> hex) {
        String act = "commit";
        String deviceType = Helper.toString(hex.get(11));   //设备类型
        String lightType = Helper.toString(hex.get(2));     //c73
        String netState = null;                             //c74
        String pswState = "";                               //c75
        String remotState = "";                             //c76
        String sateDevice = "";                             //c78
        String modId = "";                                  //c79
        // Light type "56" gives net state 01 and "57" gives 02; any other type leaves it null,
        // which string joining writes as "null".
        if ("56".equals(lightType)) {
            netState = "01";
        } else if ("57".equals(lightType)) {
            netState = "02";
        }
        // The four bytes at indexes 4 to 7 are joined as hex into one switch-state string.
        pswState = Helper.toHexString(hex.get(4)) + Helper.toHexString(hex.get(5)) + Helper.toHexString(hex.get(6)) + Helper.toHexString(hex.get(7));
        remotState = Helper.toHexString(hex.get(8));
        // sateDevice has the form "net;psw;remote", e.g. "01;" plus eight hex digits, then ";" and
        // one byte.
        sateDevice = netState + ";" + pswState + ";" + remotState;
        // modId joins bytes 12 to 14, so the frame needs at least 15 values.
        modId = Helper.toHexString(hex.get(12)) + Helper.toHexString(hex.get(13)) + Helper.toHexString(hex.get(14));

        return JsonContext.buildJson(act,deviceType,lightType,modId,sateDevice);
    }

    @Override
    public List<Integer> toHex(JsonContext jsonContext) {
        return null;
    }
}
