/*
 * Gets a file from one of several candidate URLs, checks it and puts it where the caller wants it,
 * returning the final path or null. startDownload tries the URL entries in order, retrying each
 * one up to its load count. On each try it reuses a file already on disk or calls downloadFile,
 * then passes the result to checkLocalFileAvai. That method verifies the file through
 * checkFileInfo, then either unzips it and checks each entry or moves and renames it. The fields
 * mFileTotleSize and mDefaultWeiBoLength carry state between these steps: the download sets the
 * first, the check sets the second, and both feed later checks and downloads.
 */
package com.valvilin.download.util;

import com.valvilin.download.command.DownloadUrlInfo;
import com.valvilin.download.command.FileCheckTools;
import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CloseUtil;
import com.valvilin.tool.util.CommonUtil;
import com.smart.localfile.LocalFileCRUDUtils;
import com.smart.localfile.LocalFileZipUtils;
import com.smart.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Function:下载
 * 
 */
public class DownloadRequest {

	private static final String TAG = "DownloadRequest";

	private IDownloadInfoCallBack mCallback = null;
	private String zipCachePath = null;

	/**
	 * Volatile so that stopDownload can end the read loop from another thread. It is never reset,
	 * so once it is set every later downloadFile call on this instance returns false.
	 */
	private volatile boolean isStopDownload = false;

	private DownloadUrlInfo[] mUrlArr = null;
	/**
	 * Content length of the latest response, which is negative when the server sends none.
	 * checkFileInfo uses it for the size check when there is no CRC.
	 */
	private long mFileTotleSize = 0;
	/**
	 * Copied from the URL entry's surplus size in checkLocalFileAvai. downloadFile reads it, so a
	 * download sees the value left by the previous check, or 0 before any check.
	 */
	private int mDefaultWeiBoLength = 0;

	/**
	 * @param urlon
	 * @param callback
	 * @param zipPath
	 */
	public DownloadRequest(DownloadUrlInfo[] urlon, IDownloadInfoCallBack callback, String zipPath) {
		init(urlon, callback, zipPath);
	}

	private void init(DownloadUrlInfo[] urlon, IDownloadInfoCallBack callback, String zipPath) {
		mUrlArr = urlon;
		mCallback = callback;
		zipCachePath = zipPath;
	}

	/**
	 * 开始下载
	 * 
	 * @return 保存文件地址
	 */
	public String startDownload(String cachePath) {
		String localRePath = null;
		if (CommonUtil.isNotEmpty(mUrlArr)) {
			// Labelled so that a usable path found on any retry ends both loops; later entries
			// serve only as fallbacks.
			B: for (int i = 0; i < mUrlArr.length; i++) {
				for (int countkey = 0; countkey < mUrlArr[i].getLoadTimes(); countkey++) {
					String loadPath = mUrlArr[i].getUrl();
					LogUtil.i(TAG, "startDownload, loadPath:  " + loadPath);
					LogUtil.i(TAG, "startDownload getFileLocalPath =" + mUrlArr[i].getFileLocalPath());
					String fileName = mUrlArr[i].getFileName();
					File file = new File(mUrlArr[i].getFileLocalPath());
					// A finished download may already have been renamed to fileName, so look for
					// that name in the same folder as the configured path.
					if (fileName != null && !file.exists()) {// 下载完成后已按文件名重命名
						file = new File(file.getParent(), fileName);
					}
					// An existing file is checked with isloadcheck false, so it is neither deleted
					// nor moved when the check fails.
					if ((file.isFile()) && (file.exists())) {
						localRePath = checkLocalFileAvai(mUrlArr[i], file, false);
					}
					if (localRePath == null) {
						// cachePath and fileName are joined as plain strings, so cachePath must
						// end with a separator.
						boolean state = downloadFile(loadPath, cachePath + fileName);
						if (state) {
							file = new File(cachePath + fileName);
							localRePath = checkLocalFileAvai(mUrlArr[i], file, true);
						}
					}
					if (localRePath != null) {
						break B;
					}
				}
			}
		}
		LogUtil.i(TAG, "DownloadFileSingleTimes, localSavePath:  " + localRePath);

		return localRePath;
	}

	/**
	 * 根据情况检查文件(是否是解压,拷贝，删除)
	 * 
	 * @param urlInfo
	 * @param file
	 * @param isloadcheck
	 * @return The complete address is returned after checking, at the same time
	 *         according to the state of inspection to complete delete cache
	 *         file.失败返回Null
	 */
	private String checkLocalFileAvai(DownloadUrlInfo urlInfo, File file, boolean isloadcheck) {
		LogUtil.i(TAG, "urlInfo " + urlInfo + ", localFile " + file);
		if ((urlInfo == null) || (file == null)) {
			return null;
		}
		String localRePath = null;
		// Set before checkFileInfo, because the size check there reads it.
		mDefaultWeiBoLength = urlInfo.getSurplusSize();
		boolean isunZipCheck = urlInfo.isUnZipCheck();
		String filepath = file.getAbsolutePath();
		boolean result = checkFileInfo(filepath, urlInfo.getmUnZipFilesCrccodeMap(), isloadcheck);
		LogUtil.i(TAG, "result " + result + ", isunZipCheck " + isunZipCheck);
		if (result) {
			// 文件是否需要解压
			if (isunZipCheck) {
				boolean isCheckResult = true;
				// Every archive unzips into this shared temp folder under zipCachePath. The folder
				// is copied to getUnzipDirPath and then removed when that path is set; otherwise
				// its own path is returned.
				File unZipFileDir = new File(zipCachePath, "tempunzipfile");
				if (!unZipFileDir.exists()) {
					isCheckResult = unZipFileDir.mkdirs();
				}
				if (isCheckResult) {
					isCheckResult = checkUnZipFileInfo(filepath, unZipFileDir.getAbsolutePath(),
							urlInfo.getmUnZipFilesCrccodeMap());
					if (isCheckResult) {
						if (urlInfo.getUnzipDirPath() != null) {
							LocalFileCRUDUtils.copyFolder(unZipFileDir.getAbsolutePath(),
									urlInfo.getUnzipDirPath());
							LocalFileCRUDUtils.deleteFile(unZipFileDir.getAbsolutePath());
							localRePath = urlInfo.getUnzipDirPath();
						} else {
							localRePath = unZipFileDir.getAbsolutePath();
						}
					}
				}
			} else {
				// Only a fresh download is moved: the old target is deleted, the cached file is
				// copied over it and removed, then it is renamed to fileName in the same folder.
				// If the rename fails, the unrenamed target path is returned.
				if ((urlInfo.getFileLocalPath() != null) && isloadcheck) {// 拷贝下载的文件到指定位置
					String localrepath = urlInfo.getFileLocalPath();
					File repathfile = new File(localrepath);
					if (repathfile.exists()) {
						LocalFileCRUDUtils.deleteFile(localrepath);
					}
					LocalFileCRUDUtils.copySingleFile(filepath, urlInfo.getFileLocalPath());
					LocalFileCRUDUtils.deleteFile(filepath);
					localRePath = urlInfo.getFileLocalPath();

					if (urlInfo.getFileName() != null) {
						File localRePathFile = new File(localRePath);
						File renameFile = new File(localRePathFile.getParent(), urlInfo.getFileName());
						boolean flag = localRePathFile.renameTo(renameFile);
						LogUtil.i(TAG, "file renameResult " + flag);
						if (flag) {
							localRePath = renameFile.getPath();
						}
					}
				} else {
					// This is either a reused local file or a download with no target path,
					// returned where it lies.
					localRePath = filepath;
				}
			}
		}
		return localRePath;
	}

	private boolean checkUnZipFileInfo(String sourcefilepath, String tempUnzipDir, Map<String, Long> crcCodeMap) {
		List<String> fileNameList = LocalFileZipUtils.unZipFile(sourcefilepath, tempUnzipDir);
		LocalFileZipUtils.readZipCrcCodeConfigFile(tempUnzipDir, crcCodeMap);
		// The archive is deleted whether or not its entries pass, so a failed archive has to be
		// downloaded again on the next try.
		LocalFileCRUDUtils.deleteFile(sourcefilepath);
		boolean isCrcCodeSuccess = checkUnzipedFileByCrccode(tempUnzipDir, fileNameList,
				crcCodeMap);
		LogUtil.i(TAG, "zip file crcCode success " + isCrcCodeSuccess);
		if (!isCrcCodeSuccess) {
			LocalFileCRUDUtils.deleteFile(tempUnzipDir);
		}
		return isCrcCodeSuccess;
	}

	/**
	 * Returns false for a null or empty list, and also when "configinfo" is the only name, because
	 * result starts false and only a checked entry sets it. The first failing or unreadable entry
	 * ends the scan.
	 */
	private boolean checkUnzipedFileByCrccode(String tempUnzipDir, List<String> fileNameList, Map<String, Long> crccodeMap) {
		boolean result = false;
		if (fileNameList != null && fileNameList.size() > 0) {
			for (String fileNames : fileNameList) {
				if("configinfo".equals(fileNames)) {
					continue;
				}
				String filePath = tempUnzipDir + "/" + fileNames;
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(filePath);
					result = FileCheckTools.checkFileStreamLocal(fis, crccodeMap.get(fileNames));
					if (!result) {
						return false;
					}
				} catch (Exception e) {
					// 异常时记为失败，不再检查后面的文件
					e.printStackTrace();
					return false;
				} finally {
					Utils.close(fis);
				}
			}
		}
		return result;
	}

	private boolean downloadFile(String urlFile, String savePath) {
		boolean state = false;
		InputStream inputStream = null;
		FileOutputStream out = null;
		HttpClient client = null;
		try {
			client = HttpUtil.getDefualtHttpClient();
			HttpGet httpGet = new HttpGet(urlFile);
			HttpResponse httpResponse = client.execute(httpGet);
			int code = httpResponse.getStatusLine().getStatusCode();
			LogUtil.i(TAG, "code " + code);

			// Any status below 400, redirects included, is read as a body; 400 and above leave
			// state false.
			if (code < 400) {
				inputStream = httpResponse.getEntity().getContent();

				if (null != inputStream) {
					mFileTotleSize = httpResponse.getEntity().getContentLength();

					int downloadsize = 0;
					File saveFile = new File(savePath);
					// 创建多重目录
					saveFile.getParentFile().mkdirs();
					// Any earlier file is removed so the write starts from empty.
					if (saveFile.exists()) {// 删除原有文件
						saveFile.delete();
					}

					long savesize = CacheSpaceCheckTools.getAvailableSpaceSize(saveFile.getParentFile()
							.getAbsolutePath());
					// Compares free space in the target folder with the content length; when the
					// length is unknown (negative) this always passes.
					if (savesize >= mFileTotleSize) {
						out = new FileOutputStream(saveFile);

						int allcount = 50 * 1024;
						int offset = 0;
						int surplus = allcount;
						byte[] buffer = new byte[allcount];
						int count = 0;

						// 检查是否暂停下载
						while (!isStopDownload && (count = inputStream.read(buffer, offset, surplus)) != -1) {// 将inputStream写入缓存
							offset += count;
							surplus -= count;
							// With a known length, a read that would push the count past it leaves
							// the count unchanged, so progress never goes beyond the total.
							downloadsize = mFileTotleSize > 0 && downloadsize + count > mFileTotleSize ? downloadsize : downloadsize
									+ count;
	
							if (offset == allcount) {
								//追加到文件
								if (downloadsize > mDefaultWeiBoLength) {
									out.write(buffer, 0, offset);
									allcount = 50 * 1024;
									buffer = new byte[allcount];
								}
								
								offset = 0;
								surplus = allcount;

								if (mDefaultWeiBoLength > 0) {
									if (mDefaultWeiBoLength - downloadsize > 0
											&& (mDefaultWeiBoLength - downloadsize) < allcount) {
										allcount = mDefaultWeiBoLength - downloadsize;
										buffer = new byte[allcount];
										surplus = allcount;
									}
								}
							}

							if (mCallback != null) {
								mCallback.onDownloadProgressCallback(downloadsize, mFileTotleSize);
							}
						}

						//写入缓存中剩余的数据
						if (offset > 0) {
							out.write(buffer, 0, offset);
							
							if (mCallback != null) {
								mCallback.onDownloadProgressCallback(downloadsize, mFileTotleSize);
							}
						}
						
						LogUtil.i(TAG, "download isLoading isStopDownload " + isStopDownload);
						// After a stop, the partial file stays on disk and the method reports
						// failure.
						if (!isStopDownload)// 下载完成处理
							state = true;
					} else {
						LogUtil.e(TAG, "download failure. SpaceNotEnough");
						if (mCallback != null) {// 空间不足直接返回
							mCallback.onDownloadSpaceNotEnough(savePath);
						}
					}
				} else {
					LogUtil.e(TAG, "download failure. inputStream is null");
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "exception " + e);
		} finally {// 关闭相应流、请求
			CloseUtil.close(inputStream, out);
			if (client != null) {
				try {
					// Closes only the expired connections in the client's connection manager.
					client.getConnectionManager().closeExpiredConnections();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		LogUtil.w(TAG, "download result. state " + state);
		return state;
	}

	/**
	 * 使用CRC检测文件
	 * 
	 * @param savePath
	 * @param checkCodeMap
	 * @param istempcode
	 * @return
	 */
	private boolean checkFileInfo(String savePath, Map<String, Long> checkCodeMap, boolean istempcode) {
		// Only the first value in the map is taken as the file's CRC. With an empty map, or a code
		// of 0 or less, it falls back to checkFileIntegrity using the last response length and
		// mDefaultWeiBoLength.
		long mCheckCode = 0;
		if (CommonUtil.isNotEmpty(checkCodeMap)) {
			Map.Entry<String, Long> cur = null;
			for (Iterator<Map.Entry<String, Long>> iter = checkCodeMap.entrySet().iterator(); iter
					.hasNext();) {
				cur = iter.next();
				mCheckCode = cur.getValue();
				break;
			}
		}

		boolean result = false;
		LogUtil.i(TAG, "mCheckCode:  " + mCheckCode + ", isTemp " + istempcode);
		if (mCheckCode > 0) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(savePath);
				result = FileCheckTools.checkFileStreamLocal(fis, mCheckCode);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				Utils.close(fis);
			}
			LogUtil.i(TAG, "checkFileStreamLocal result " + result);
		} else {
			result = FileCheckTools.checkFileIntegrity(savePath, mFileTotleSize, mDefaultWeiBoLength);
			LogUtil.i(TAG, "checkFileIntegrity result " + result);
		}

		// Only files checked right after a download are deleted; an existing local file is kept
		// when it fails.
		if (!result && istempcode) {// 文件校验失败，删除
			LocalFileCRUDUtils.deleteFile(savePath);
		}

		return result;
	}

	/**
	 * 停止下载
	 */
	public void stopDownload() {
		// Takes effect the next time the read loop checks the flag.
		this.isStopDownload = true;
	}
}
