/*
 * Builds an outgoing frame from a JSON command's lightsorder and lighttype; toJson returns null.
 */
package com.solrozo.iHotel.tv.analysis;

import com.solrozo.iHotel.tv.IAnalysis;
import com.solrozo.iHotel.tv.context.JsonContext;
import com.solrozo.iHotel.tv.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 命令解析
 *
 */
public class ConfAnalysis implements IAnalysis {
    @Override
    public JsonContext toJson(List<Integer> hex) {
        return null;
    }

    @Override
    public List<Integer> toHex(JsonContext jsonContext) {
        String lightsorder = jsonContext.getStrT("lightsorder");
        Integer cmd = 0;
        // lightsorder "01" gives 187, "02" gives 204, and any other value gives 0.
        if ("01".equals(lightsorder)) {
            cmd = 187;
        } else if ("02".equals(lightsorder)) {
            cmd = 204;
        } else {
            cmd = 0;
        }

        String lighttype = jsonContext.getStrT("lighttype");
        List<Integer> params = new ArrayList<>();
        params.add(240);
        params.add(cmd);
        // lighttype must be decimal digits; null or other text throws NumberFormatException.
        params.add(Integer.parseInt(lighttype));
        // Twelve zeros bring the frame to 15 values before the additive sign and the closing 15,
        // e.g. lighttype "3" gives [240, cmd, 3, twelve zeros, sign, 15].
        for (int i = 4; i <= 15; i++) {
            params.add(0);
        }
        params.add(SignUtils.getAddSign(params));
        params.add(15);
        return params;
    }
}
