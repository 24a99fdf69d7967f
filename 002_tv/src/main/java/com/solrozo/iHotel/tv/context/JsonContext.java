/*
 * Holds a JSON message as a string-keyed map parsed with Gson, with string and integer access to
 * top-level fields and to the first entry of the "terminal" array. getBytes turns the message into
 * a device frame by picking an IAnalysis encoder from "act" and "devicetype"; that encoder reads
 * this context back through the getters. getStr renders those bytes as hex text, and buildJson
 * composes an outgoing message with one terminal entry.
 */
package com.solrozo.iHotel.tv.context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrozo.iHotel.tv.IAnalysis;
import com.solrozo.iHotel.tv.analysis.ConfAnalysis;
import com.solrozo.iHotel.tv.analysis.ModeAnalysis;
import com.solrozo.iHotel.tv.analysis.SqsjAnalysis;
import com.solrozo.iHotel.tv.analysis.SwitchAnalysis;
import com.solrozo.iHotel.tv.analysis.TemperatureAnalysis;
import com.solrozo.iHotel.tv.utils.Helper;
import com.solrozo.iHotel.tv.utils.LoggerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class JsonContext {
	private Map<String, Object> map;

	public JsonContext(String json) {
		// A null text gives an empty map, so lookups return null instead of failing.
		if (json != null) {
			map = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
			}.getType());
		} else {
			map = new HashMap<>();
		}
	}

	public String getAct() {
		return get("act");
	}

	public String get(String key) {
		return map.containsKey(key) ? map.get(key).toString() : null;
	}

	public void setAttr(String key, String value) {
		map.put(key, value);
	}

	public String getStrT(String key) {
		String s;
		if (map.containsKey("terminal")) {
			List<Map> item = (List) map.get("terminal");

			// Only the first terminal entry is read, so the list must not be empty when the key
			// exists.
			s = item.get(0).get(key) != null ? item.get(0).get(key).toString() : null;
		} else {
			s = null;
		}

		return s;
	}

	public Integer getIntT16(String key) {
		String val = getStrT(key);
		return val != null ? Integer.parseInt(val, 16) : null;
	}

	public Integer getIntT10(String key) {
		String val = getStrT(key);
		return val != null ? Integer.parseInt(val, 10) : null;
	}

	public Integer getIntT(String key) {
		String val = getStrT(key);
		// Any letter makes the value hex, otherwise it is decimal: "1A" gives 26, but "12" gives
		// 12 rather than 18.
		return val != null ? Pattern.compile("[a-zA-Z]").matcher(val).find() ? getIntT16(key) : getIntT10(key) : null;
	}

	public Integer[] getModId16() {
		String modid = getStrT("modid");

		Integer ret[] = new Integer[3];

		if (modid == null || "".equals(modid)) {
			ret[0] = 0;
			ret[1] = 0;
			ret[2] = 0;
		} else {
			// modid is read as six hex digits split into three bytes, so "0A1B2C" gives [10, 27,
			// 44]. A value shorter than six characters throws.
			ret[0] = Integer.parseInt(modid.substring(0, 2), 16);
			ret[1] = Integer.parseInt(modid.substring(2, 4), 16);
			ret[2] = Integer.parseInt(modid.substring(4, 6), 16);
		}

		return ret;
	}

	public String toJson() {
		return new Gson().toJson(map);
	}

	public String[] getStr() {
		List<String> list = new ArrayList<>();
		byte[] hex = getBytes();

		for (Byte aByte : hex) {
			// Each byte is masked to unsigned and left-padded to two upper-case digits, so byte -1
			// becomes "FF" and 5 becomes "05".
			list.add(Helper.fixLeftLen(Integer.toHexString(aByte & 0xff), 2, "0").toUpperCase());
		}

		LoggerUtils.info("str16进制解码后:" + Helper.join(list, " "));

		return list.toArray(new String[] {});
	}

	public byte[] getBytes() {
		String deviceType = getStrT("devicetype");
		String act = getAct();

		IAnalysis iAnalysis;
		// Temperature encoding needs act "send" and a devicetype starting with "03". Every other
		// act, null included, falls through to SwitchAnalysis.
		if ("conf".equals(act)) {
			// 更新配置指令
			iAnalysis = new ConfAnalysis();
		} else if ("mode".equals(act)) {
			// 模式命令
			iAnalysis = new ModeAnalysis();
		} else if ("sqsj".equals(act)) {
			iAnalysis = new SqsjAnalysis();
		} else if ("send".equals(act) && deviceType != null && deviceType.startsWith("03")) {
			// 温度
			iAnalysis = new TemperatureAnalysis();
		} else {
			iAnalysis = new SwitchAnalysis();
		}

		return Helper.toByte(iAnalysis.toHex(this));
	}

	public static JsonContext buildJson(String act, String devicetype, String lighttype, String modid, String devicestate) {
		String terminal = "{devicetype:\"%s\",lighttype:\"%s\",modid:\"%s\",devicestate:\"%s\"}";
		String json = String.format(terminal, devicetype, lighttype, modid, devicestate);
		// The keys are left unquoted, which Gson's lenient parsing accepts. The one-element
		// terminal array is what getStrT reads.
		return new JsonContext("{from:\"tv\",act:\"" + act + "\",terminal:[" + json + "]}");
	}
}
