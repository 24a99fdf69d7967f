/*
 * Gives callers one entry point for file downloads. The constructor resolves a cache directory
 * through StorageUtils and builds one DownloadTool and a one-thread executor. Each downloadFile
 * call wraps the caller's callback in a BaseDownloadInfoCallBack and runs a FileLoadTask on that
 * executor, so requests run one after another in the order they were submitted. The task hands the
 * URL list, the callback, the zip cache path and the target path to the shared DownloadTool, then
 * reports success or failure on the main thread. stopDownload forwards to that same DownloadTool.
 */
package com.valvilin.download;

import android.content.Context;
import android.os.AsyncTask;

import com.valvilin.download.command.DownloadUrlInfo;
import com.valvilin.download.command.StorageUtils;
import com.valvilin.download.util.BaseDownloadInfoCallBack;
import com.valvilin.download.util.DownloadTool;
import com.valvilin.download.util.IDownloadInfoCallBack;
import com.valvilin.tool.log.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * @ClassName FinalFileLoad
 * @Description 这个类是外部操作文件下载的类
 */
public class FinalFileLoad {

    private static final String TAG = "FinalFileLoad";
    /**
     * Guards initFileLoadCache so the tool and the executor are created only once per instance.
     */
    private boolean mInit = false;
    private Context mContext;
    // zip缓存目录
    private String zipCachePath = null;
    // 线程池
    private ExecutorService loadFileExecutor = null;
    // 下载工具类
    private DownloadTool mDownloadTool = null;

    public FinalFileLoad(Context context) {
        // Keeps the application context so background work does not hold on to the caller's own
        // context.
        this.mContext = context.getApplicationContext();
        // Order matters: zipCachePath is set before the executor exists, so no task can read it
        // unset.
        initFileLoadConfig();
        initFileLoadCache();
    }

    /**
     * zipCachePath is read when a task starts running, not when it is queued, so a new path also
     * applies to tasks already waiting in the queue.
     */
    public void setDiskCachePath(String diskCachePath) {
        this.zipCachePath = diskCachePath;
    }

    private void initFileLoadConfig() {
        setDiskCachePath(StorageUtils.getCacheDirectory(mContext).getAbsolutePath());
    }

    private void initFileLoadCache() {

        if (!mInit) {
            mDownloadTool = new DownloadTool();
            // 创建线程，有序列化
            loadFileExecutor = Executors.newFixedThreadPool(1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setPriority(Thread.NORM_PRIORITY - 1);
                    return thread;
                }
            });
            mInit = true;
        }
    }

    public void downloadFile(DownloadUrlInfo[] LoaderInfo, IDownloadInfoCallBack callBack, String filePath) {
        // The callback is wrapped even when it is null, as happens in the two-argument overload,
        // so the task's mCallBack is never null when created here.
        FileLoadTask mTask = new FileLoadTask(LoaderInfo,
                new BaseDownloadInfoCallBack(mContext, callBack), filePath);
        // Uses the private single-thread pool instead of AsyncTask's default executor.
        mTask.executeOnExecutor(loadFileExecutor);
    }

    public void stopDownload() {
        if (mDownloadTool != null) {
            mDownloadTool.stopDownload();
        }
    }

    public void downloadFile(DownloadUrlInfo[] LoaderInfo, String filePath) {
        downloadFile(LoaderInfo, null, filePath);
    }

    private class FileLoadTask extends AsyncTask<Object, Void, String> {

        private DownloadUrlInfo[] mLoaderInfoAry = null;
        private IDownloadInfoCallBack mCallBack = null;
        private String cachePath = null;


        public FileLoadTask(DownloadUrlInfo[] mLoaderInfoAry,
                            IDownloadInfoCallBack callBack, final String cachePath) {
            this.mLoaderInfoAry = mLoaderInfoAry;
            this.mCallBack = callBack;
            this.cachePath = cachePath;
        }

        @Override
        protected String doInBackground(Object... params) {
            // The returned string is treated as the saved file path, and null is read as failure
            // in onPostExecute.
            return mDownloadTool.downloadFile(mLoaderInfoAry, mCallBack, zipCachePath, cachePath);
        }

        @Override
        protected void onPostExecute(String mSavePath) {
            // A cancelled task reports failure even if a path came back.
            if (isCancelled()) {
                LogUtil.e(TAG, "onPostExecute cancelled");
                mSavePath = null;
            }
            LogUtil.i(TAG, "onPostExecute mSavePath " + mSavePath);
            if (mCallBack != null) {
                if (mSavePath != null) {
                    mCallBack.onDownloadCompleteCallback(mSavePath);
                } else {
                    mCallBack.onDownloadFail();
                }
            }
        }
    }
}
