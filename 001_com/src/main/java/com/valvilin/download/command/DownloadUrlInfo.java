/*
 * Holds one download item: its URL, a number of attempts, an optional remaining-size offset, a map
 * of expected checksum values, and unzip and output paths that are only set later through setters.
 * There are two constructors for two uses. The first sets the attempt count and checksum map and
 * leaves the surplus fields at false and 0. The second sets the surplus pair and leaves loadTimes
 * at 1 and the map null. The class is a plain mutable holder with no validation.
 */
package com.valvilin.download.command;

import java.util.Map;

public class DownloadUrlInfo {
    private String url;
    // 下载次数
    private int loadTimes = 1;
    // 是否有剩余大小
    private boolean mHasSurplusSize = false;
    // 剩余文件大小
    private int mSurplusSize = 0;
    // 需要校验的表
    private Map<String, Long> mUnZipFilesCrccodeMap = null;
    /**
     * These four fields stay at false or null until their setters are called, since neither
     * constructor touches them.
     */
    private boolean isUnZipCheck = false;
    private String unzipDirPath = null;
    private String fileLocalPath = null;
    private String fileName = null;

    /**
     * Pass a null map when no checksums are needed; nothing here checks it.
     */
    public DownloadUrlInfo(String url, int loadTimes, Map<String, Long> unZipFiles) {
        this.url = url;
        this.loadTimes = loadTimes;
        this.mUnZipFilesCrccodeMap = unZipFiles;
    }

    public DownloadUrlInfo(String url, boolean hasSurplusSize, int surplusSize) {
        this.url = url;
        this.mHasSurplusSize = hasSurplusSize;
        this.mSurplusSize = surplusSize;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the loadTimes
     */
    public int getLoadTimes() {
        return loadTimes;
    }

    /**
     * @param loadTimes the loadTimes to set
     */
    public void setLoadTimes(int loadTimes) {
        this.loadTimes = loadTimes;
    }

    public boolean isHasSurplusSize() {
        return mHasSurplusSize;
    }

    public void setHasSurplusSize(boolean hasSurplusSize) {
        this.mHasSurplusSize = hasSurplusSize;
    }

    public int getSurplusSize() {
        return mSurplusSize;
    }

    public void setSurplusSize(int surplusSize) {
        this.mSurplusSize = surplusSize;
    }

    /**
     * Returns the held map itself, so edits made by the caller are seen by this object.
     */
    public Map<String, Long> getmUnZipFilesCrccodeMap() {
        return mUnZipFilesCrccodeMap;
    }

    public void setmUnZipFilesCrccodeMap(Map<String, Long> mUnZipFilesCrccodeMap) {
        this.mUnZipFilesCrccodeMap = mUnZipFilesCrccodeMap;
    }

    public boolean isUnZipCheck() {
        return isUnZipCheck;
    }

    public void setUnZipCheck(boolean unZipCheck) {
        isUnZipCheck = unZipCheck;
    }

    public String getUnzipDirPath() {
        return unzipDirPath;
    }

    public void setUnzipDirPath(String unzipDirPath) {
        this.unzipDirPath = unzipDirPath;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        // Prints every field, including the whole checksum map, for log output.
        return "DownloadUrlInfo{" +
                "url='" + url + '\'' +
                ", loadTimes=" + loadTimes +
                ", mHasSurplusSize=" + mHasSurplusSize +
                ", mSurplusSize=" + mSurplusSize +
                ", mUnZipFilesCrccodeMap=" + mUnZipFilesCrccodeMap +
                ", isUnZipCheck=" + isUnZipCheck +
                ", unzipDirPath='" + unzipDirPath + '\'' +
                ", fileLocalPath='" + fileLocalPath + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
