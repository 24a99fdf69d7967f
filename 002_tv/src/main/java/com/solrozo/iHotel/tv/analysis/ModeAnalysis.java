/*
 * Converts mode frames both ways: toJson reads an okmode reply from fixed positions, and toHex
 * builds a 17-value mode command from modid, devicestate, lighttype and tmodid.
 */
package com.solrozo.iHotel.tv.analysis;

import com.solrozo.iHotel.tv.IAnalysis;
import com.solrozo.iHotel.tv.context.JsonContext;
import com.solrozo.iHotel.tv.utils.Helper;
import com.solrozo.iHotel.tv.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 命令解析
 *
 */
public class ModeAnalysis implements IAnalysis {
    @Override
    public JsonContext toJson(List<Integer> hex) {
        String act = "okmode";
        // Reads device type from index 11, light type from index 6 and state from index 4, so the
        // frame needs at least 12 values.
        String deviceType = Helper.toString(hex.get(11));
        String lightType = Helper.toString(hex.get(6));
        String modId = "";
        String sateDevice = Helper.toHexString(hex.get(4));
        return JsonContext.buildJson(act,deviceType,lightType,modId,sateDevice);
    }

    @Override
    public List<Integer> toHex(JsonContext ji) {
        String modid = ji.getStrT("modid");
        String tmodid = ji.getStrT("tmodid");
        List<Integer> data = new ArrayList<>();
        data.add(240);
        data.add(0x56);
        // Only the last two characters of modid count, read as decimal, e.g. "0312" gives 12.
        data.add(Integer.parseInt(StringUtils.right(modid,2)));
        data.add(ji.getIntT10("devicestate"));
        data.add(1);
        data.add(ji.getIntT("lighttype"));
        // A missing tmodid writes 0; otherwise its last two characters are used, as with modid.
        data.add(tmodid == null ? 0 : Integer.parseInt(StringUtils.right(tmodid,2)));
        for (int i = 8; i <=15; i++) {
            data.add(0);
        }
        data.add(SignUtils.getAddSign(data));
        data.add(15);
        return data;
    }
}
