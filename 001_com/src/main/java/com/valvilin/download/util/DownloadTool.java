/*
 * Runs one DownloadRequest on the calling thread and records it, so that stopDownload, called from
 * another thread, can stop it.
 */
package com.valvilin.download.util;

import com.valvilin.download.command.DownloadUrlInfo;

/**
 * 执行下载请求，并可停止正在进行的下载
 */
public class DownloadTool {

	// 正在执行的请求
	private volatile DownloadRequest mRequest = null;

	/**
	 * @param zipCachePath 解压用的缓存目录
	 * @param cachePath    下载文件的保存目录
	 * @return 下载并校验后的文件(或解压目录)地址，失败返回null
	 */
	public String downloadFile(DownloadUrlInfo[] infos, IDownloadInfoCallBack callBack, String zipCachePath,
			String cachePath) {
		// DownloadRequest 以 cachePath + 文件名 作为保存路径
		if (cachePath != null && !cachePath.endsWith("/")) {
			cachePath = cachePath + "/";
		}
		DownloadRequest request = new DownloadRequest(infos, callBack, zipCachePath);
		mRequest = request;
		try {
			return request.startDownload(cachePath);
		} finally {
			mRequest = null;
		}
	}

	public void stopDownload() {
		// Copied to a local first, so the finally block resetting mRequest to null between the
		// check and the call cannot cause a NullPointerException.
		DownloadRequest request = mRequest;
		if (request != null) {
			request.stopDownload();
		}
	}
}
