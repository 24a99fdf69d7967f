/*
 * Timestamps INFO and ERROR lines. It prints them to standard output or standard error when
 * console mode is on, and forwards them to the registered listener if one is set.
 */
package com.solrozo.iHotel.tv.utils;

import com.solrozo.iHotel.tv.IMsgListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerUtils {
	private static IMsgListener iMsgListener;

	public static boolean isConsole = false;

	public static void info(Object msg) {
		String date = getDate();

		if (isConsole) {
			System.out.println(date + " [INFO] " + msg);
		}

		if (iMsgListener != null)
			iMsgListener.onLog(date + " [INFO] " + msg);
	}

	public static void setLogger(String logger) {
		// Only "console" changes the setting, and nothing here turns it back off.
		if ("console".equals(logger)) isConsole = true;
	}

	public static void error(String msg) {
		String date = getDate();

		if (isConsole) {
			System.err.println(date + " [ERROR] " + msg);
		}

		if (iMsgListener != null)
			iMsgListener.onLog(date + " [ERROR] " + msg);
	}

	private static String getDate() {
		// A new formatter is built per call, since SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return simpleDateFormat.format(new Date());
	}

	public static void setListener(IMsgListener listener) {
		iMsgListener = listener;
	}
}
