/*
 * Converts between a device frame, held as a list of byte values, and a JSON command.
 */
package com.solrozo.iHotel.tv;

import com.solrozo.iHotel.tv.context.JsonContext;

import java.util.List;

public interface IAnalysis {
    public JsonContext toJson(List<Integer> hex);
    public List<Integer> toHex(JsonContext ji);
}
