/*
 * Decodes a received frame: byte 11, or else byte 1, selects an IAnalysis decoder. The bytes are
 * then widened to unsigned ints and the checksum is verified. Only after that is the decoder asked
 * to build the result.
 */
package com.solrozo.iHotel.tv.context;

import com.solrozo.iHotel.tv.IAnalysis;
import com.solrozo.iHotel.tv.analysis.ModeAnalysis;
import com.solrozo.iHotel.tv.analysis.PowerSwitchAnalysis;
import com.solrozo.iHotel.tv.analysis.SqsjAnalysis;
import com.solrozo.iHotel.tv.analysis.SwitchAnalysis;
import com.solrozo.iHotel.tv.analysis.TemperatureAnalysis;
import com.solrozo.iHotel.tv.utils.Helper;
import com.solrozo.iHotel.tv.utils.SignUtils;

import java.util.List;

public class AnalysisOpt {
	public static JsonContext parse(byte[] bytes) {
		IAnalysis analysis;
		// Byte 11 is tested before byte 1, so a frame that matches both gets the byte-11 decoder.
		// Anything unmatched falls to SwitchAnalysis, and the frame must hold at least 16 bytes.
		if (bytes[11] == 3) {
			// 温度
			analysis = new TemperatureAnalysis();
		} else if (bytes[11] == 5) {
			// 电源
			analysis = new PowerSwitchAnalysis();
		} else if (bytes[1] == 0x56) {
			// 模式命令
			analysis = new ModeAnalysis();
		} else if (bytes[1] == (byte) 0xe1) {
			analysis = new SqsjAnalysis();
		} else {
			analysis = new SwitchAnalysis();
		}

		List<Integer> list = Helper.toInt(bytes);

		Integer sign = list.get(15);
		Integer tarSign = SignUtils.getAddSign(list);

		// Value 15 must equal the sum of values 0 to 14 modulo 256. On a mismatch a
		// RuntimeException carries both numbers and nothing is decoded.
		if (!sign.equals(tarSign)) {
			throw new RuntimeException(String.format("add sign error tarSign:%s sign:%s", tarSign, sign));
		}

		return analysis.toJson(list);
	}
}
