/*
 * Builds a timed command frame from a time value in the data field; toJson ignores its frame and
 * returns a fixed oksqsj acknowledgement.
 */
package com.solrozo.iHotel.tv.analysis;

import com.solrozo.iHotel.tv.IAnalysis;
import com.solrozo.iHotel.tv.context.JsonContext;
import com.solrozo.iHotel.tv.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 命令解析
 *
 */
public class SqsjAnalysis implements IAnalysis {
    @Override
    public JsonContext toJson(List<Integer> hex) {
        return new JsonContext("{from:\"tv\",act:\"oksqsj\"}");
    }

    @Override
    public List<Integer> toHex(JsonContext ji) {
        // split treats "time:" as a set of separator characters, so "time:300" yields ["300"] and
        // the first piece is parsed.
        int time = Integer.parseInt(StringUtils.split(ji.get("data"),"time:")[0]);
        List<Integer> data = new ArrayList<>();
        data.add(240);
        data.add(225);
        data.add(226);
        data.add(227);
        // Time is written low byte first, e.g. 300 gives 44 then 1.
        data.add(time & 0xff);
        data.add(time>>8 & 0xff);
        for (int i = 7; i <=15 ; i++) {
            data.add(0);
        }
        data.add(SignUtils.getAddSign(data));
        data.add(15);
        return data;
    }
}
