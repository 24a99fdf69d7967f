/*
 * Reports the free space this app can use on the partition holding a given path.
 */
package com.valvilin.download.util;

import java.io.File;

/**
 * 存储空间检查
 */
public class CacheSpaceCheckTools {

	private CacheSpaceCheckTools() {
	}

	/**
	 * @return path所在分区可用的字节数
	 */
	public static long getAvailableSpaceSize(String path) {
		return new File(path).getUsableSpace();
	}
}
