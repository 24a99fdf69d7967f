/*
 * Converts temperature-device status both ways. toJson reports four fixed channels with their
 * state bytes, and also stores byte 6 in the shared TvClient.temperature. toHex pairs
 * comma-separated devicetype codes with devicestate values by position to fill online, mode, temp
 * and speed. It then writes each of these as a flag-and-value pair into a 17-value frame, ending
 * with the module id, additive sign and a closing 15.
 */
package com.solrozo.iHotel.tv.analysis;

import com.solrozo.iHotel.tv.IAnalysis;
import com.solrozo.iHotel.tv.TvClient;
import com.solrozo.iHotel.tv.context.JsonContext;
import com.solrozo.iHotel.tv.utils.Helper;
import com.solrozo.iHotel.tv.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 温度处理
 *
 *
 */
public class TemperatureAnalysis implements IAnalysis {

    @Override
    public JsonContext toJson(List<Integer> hex) {
        String act = "commit";
        //c73-0x60-0x61-0x62-0x63
        String lightType = "60,61,62,63";
        //c75
        String deviceType = "0301,0302,0303,0304";
        //c74
        String sateDevice = Helper.toHexString(hex.get(2)) + "," + Helper.toHexString(hex.get(3)) + "," + Helper.toHexString(hex.get(4)) + "," + Helper.toHexString(hex.get(5));
        // Overwrites the shared value that TvClient resets to 28 on each connection.
        TvClient.temperature = hex.get(6);
        String modId = Helper.toHexString(hex.get(12)) + Helper.toHexString(hex.get(13)) + Helper.toHexString(hex.get(14));
        return JsonContext.buildJson(act,deviceType,lightType,modId,sateDevice);
    }

    @Override
    public List<Integer> toHex(JsonContext ji) {


        // The module id supplies the three values written near the end of the frame.
        Integer[] modId = ji.getModId16();
        String deviceType = ji.getStrT("devicetype");
        String deviceState = ji.getStrT("devicestate");
        //状态
        String online = "0";
        String mode = "0";
        String temp = "0";
        String speed = "0";
        //解析设备状态
        //0301,0302,0303,0304
        //0,9,30,2

        String[] deviceTypes = StringUtils.split(deviceType,",");
        String[] deviceStates = StringUtils.split(deviceState,",");

        // Codes pair with states by position, e.g. "0301,0302,0303,0304" with "0,9,30,2" gives
        // online 0, mode 9, temp 30 and speed 2; unknown codes are ignored, and codes that are
        // absent keep "0".
        for (int i = 0; i < deviceTypes.length; i++) {
            switch (deviceTypes[i]) {
                case "0301":
                    online = deviceStates[i];
                    break;
                case "0302":
                    mode = deviceStates[i];
                    break;
                case "0303":
                    temp = deviceStates[i];
                    break;
                case "0304":
                    speed = deviceStates[i];
                    break;
            }
        }
        List<Integer> data = new ArrayList<>();
        data.add(240);
        data.add(0x55);
        //c73-c74
        data.add("0".equals(online) ? 0 : 1);
        // Every state value must be decimal text, since parseInt throws on anything else.
        data.add(Integer.parseInt(online));
        //c75-c76
        data.add("0".equals(mode) ? 0 : 1);
        data.add(Integer.parseInt(mode));
        //c77-c78
        data.add("0".equals(temp) ? 0 : 1);
        data.add(Integer.parseInt(temp));
        //c79-c7a
        data.add("0".equals(speed) ? 0 : 1);
        data.add(Integer.parseInt(speed));
        //c7b,c7c
        data.add(1);
        // Fixed 1 and 3 follow the four pairs, at indexes 10 and 11.
        data.add(3);
        //c7cd-c7ce-c7cf
        data.add(modId[0]);
        data.add(modId[1]);
        data.add(modId[2]);
        //c7d0
        data.add(SignUtils.getAddSign(data));
        data.add(15);
        return data;
    }
}
