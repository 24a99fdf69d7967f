/*
 * Computes a checksum as the sum of the first 15 values modulo 256; null entries are logged and
 * skipped.
 */
package com.solrozo.iHotel.tv.utils;

import java.util.List;

public class SignUtils {
	public static Integer getAddSign(List<Integer> list) {
		int sign = 0;

		for (int i = 0; i < 15; i++) {
			Integer e = list.get(i);
			if (e != null)
				sign += e;
			else {
				LoggerUtils.error("err:" + e);
			}
		}

		return sign % 0x100;
	}
}
