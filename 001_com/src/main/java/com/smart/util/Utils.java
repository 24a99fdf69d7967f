/*
 * Holds a null-tolerant close used in the finally blocks of the file helpers, so an IOException
 * from close is printed rather than thrown.
 */
package com.smart.util;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

    private Utils() {
    }

    /**
     * 关闭流，null时不处理，关闭失败只打印
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
