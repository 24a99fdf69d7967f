/*
 * Resolves an action name to a class by capitalising it and appending "Act", so "heart" maps to
 * com.solrozo.iHotel.tv.act.HeartAct; each lookup is cached.
 */
package com.solrozo.iHotel.tv.utils;

import java.util.HashMap;
import java.util.Map;

public class ClassMapUtils {
	private static Map<String, Class> CLASS_MAP = new HashMap<>();

	public static Class<?> getClass(String action) {
		String act = action.substring(0, 1).toUpperCase() + action.substring(1);

		String className = "com.solrozo.iHotel.tv.act." + act + "Act";

		Class c = null;
		try {
			if (!CLASS_MAP.containsKey(className)) {
				Class cls = Class.forName(className);
				CLASS_MAP.put(className, cls);
			}

			c = CLASS_MAP.get(className);
		} catch (Throwable e) {
			// A failed load caches null, so later calls return null without retrying.
			CLASS_MAP.put(className, null);
		}

		return c;
	}
}
