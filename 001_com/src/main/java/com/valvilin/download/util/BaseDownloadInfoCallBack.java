/*
 * Wraps another download callback and passes each event on to it when one is set. On a space
 * shortage it also sends a broadcast carrying the save path, so other parts of the app hear of it
 * even when no wrapped callback exists.
 */
package com.valvilin.download.util;

import android.content.Context;
import android.content.Intent;

/**
 * Function:下载信息回调
 * 
 */
public class BaseDownloadInfoCallBack implements IDownloadInfoCallBack {

	/**
	 * Action of the space-shortage broadcast; receivers read the path from the "filepath" extra.
	 */
	private final static String LAUNCHER_DOWNLOAD_SPACENOTENOUGH = "com.valvilin.launcher.space.notenough";

	private Context mContext = null;
	private IDownloadInfoCallBack mCallBack = null;

	public BaseDownloadInfoCallBack(Context context, IDownloadInfoCallBack callBack) {
		this.mContext = context;
		this.mCallBack = callBack;
	}

	@Override
	public void onDownloadSpaceNotEnough(String savePath) {
		if (mContext != null) {
			Intent intent = new Intent(LAUNCHER_DOWNLOAD_SPACENOTENOUGH);
			intent.putExtra("filepath", savePath);
			mContext.sendBroadcast(intent);
		}

		if (mCallBack != null) {
			mCallBack.onDownloadSpaceNotEnough(savePath);
		}
	}

	@Override
	public void onDownloadProgressCallback(long downloadsize, long fileSize) {
		if (mCallBack != null) {
			mCallBack.onDownloadProgressCallback(downloadsize, fileSize);
		}
	}

	@Override
	public void onDownloadCompleteCallback(String fileLocalPath) {
		if (mCallBack != null) {
			mCallBack.onDownloadCompleteCallback(fileLocalPath);
		}
	}

	@Override
	public void onDownloadFail() {
		if (mCallBack != null) {
			mCallBack.onDownloadFail();
		}

	}

}
