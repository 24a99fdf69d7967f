/*
 * Null-or-empty checks for strings, arrays, collections and maps, and string-to-number parsing
 * that returns 0 instead of throwing.
 */
package com.valvilin.tool.util;

import java.util.Collection;
import java.util.Map;

/**
 * 常用判空与转换
 */
public class CommonUtil {

    private CommonUtil() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * 字符串转int，不是数字时返回0
     */
    public static int toInt(String str) {
        try {
            // Trimming first lets " 42 " parse to 42. A null string, text such as "4a", or a value
            // past int range such as "3000000000" all throw inside the try and give 0. The same 0
            // comes back for "0", so a caller cannot tell a bad string from zero.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 字符串转long，不是数字时返回0
     */
    public static long toLong(String str) {
        try {
            // As with toInt, null and "9223372036854775808" fall into the catch and give 0.
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
