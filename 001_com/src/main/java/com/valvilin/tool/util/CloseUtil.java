/*
 * Closes several streams with one call, in argument order, skipping nulls.
 */
package com.valvilin.tool.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流
 */
public class CloseUtil {

    private CloseUtil() {
    }

    /**
     * 依次关闭，跳过null，关闭失败只打印
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    // An IOException here is printed and the loop goes on, so one failing stream
                    // does not leave the later ones open.
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
