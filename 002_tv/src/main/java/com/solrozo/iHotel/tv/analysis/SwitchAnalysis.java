/*
 * Converts switch frames both ways: toJson turns a status frame into a commit message, and toHex
 * builds a 17-value switch command from lighttype, devicestate, devicetype and the three-part
 * module id.
 */
package com.solrozo.iHotel.tv.analysis;

import com.solrozo.iHotel.tv.IAnalysis;
import com.solrozo.iHotel.tv.context.JsonContext;
import com.solrozo.iHotel.tv.utils.Helper;
import com.solrozo.iHotel.tv.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 命令解析
 *
 */
public class SwitchAnalysis implements IAnalysis {
    @Override
    public JsonContext toJson(List<Integer> hex) {
        String act = "commit";
        String deviceType = Helper.toString(hex.get(11));
        String lightType = Helper.toString(hex.get(2));
        // modId joins bytes 12 to 14 as hex, and the state comes from byte 3.
        String modId = Helper.toHexString(hex.get(12)) + Helper.toHexString(hex.get(13)) + Helper.toHexString(hex.get(14));
        String sateDevice = Helper.toHexString(hex.get(3));
        return JsonContext.buildJson(act,deviceType,lightType,modId,sateDevice);
    }

    @Override
    public List<Integer> toHex(JsonContext ji) {
        List<Integer> params = new ArrayList<>();
        params.add(240);
        params.add(221);
        params.add(ji.getIntT("lighttype"));
        //c7c4-38
        params.add(ji.getIntT10("devicestate"));
        //c7c5
        Integer[] modId = ji.getModId16();
        // The last module id value goes here at index 4 and again at the end with the full id.
        params.add(modId[2]);
        //c7c6-c7d0
        params.add(0);
        params.add(0);
        params.add(0);
        params.add(0);
        params.add(0);
        //c7d1
        params.add(1);
        //c7d2
        params.add(ji.getIntT10("devicetype"));
        //c7d3-c7d4-c7d5
        params.add(modId[0]);
        params.add(modId[1]);
        params.add(modId[2]);
        // The sign is computed over the 15 values before it, and the closing 15 makes 17 values in
        // all.
        params.add(SignUtils.getAddSign(params));

        params.add(15);
        return params;
    }
}
