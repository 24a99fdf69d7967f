package com.valvilin.download.util;

/**
 * Function：下载信息回调
 * 
 */
public interface IDownloadInfoCallBack {

	/**
	 * 空间不足
	 * 
	 * @param savepath
	 *            保存的绝对路径
	 */
	void onDownloadSpaceNotEnough(String savepath);

	/**
	 * 下载进度回调
	 * 
	 * @param downloadsize
	 * @param fileSize
	 */
	void onDownloadProgressCallback(long downloadsize, long fileSize);

	/**
	 * 下载成功回调
	 * 
	 * @param fileLocalPath
	 *            本地存储地址(有且仅有fileLocalPath)
	 */
	void onDownloadCompleteCallback(String fileLocalPath);

	/**
	 * 下载失败
	 */
	void onDownloadFail();

}
