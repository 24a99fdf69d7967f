/*
 * Reads a stored serial string from up to three places and falls back to a caller-supplied value
 * when all are empty. The three places are an internal files copy, a file under the external
 * storage root named by package, and a Settings.System entry keyed by package name. getLocalSnInfo
 * checks them in that order, records which places lacked the value, and writes the value it
 * settles on back to those places. For one specific package, a 36-character value wipes all three
 * stores and returns an empty string.
 */
package com.smart.biz.manage;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.valvilin.tool.log.SL;
import com.valvilin.tool.util.CommonUtil;
import com.smart.localfile.LocalFileCRUDUtils;

import java.io.File;
import java.io.IOException;

public class SnManager {

    /**
     * One file name shared by the internal copy and the external copy.
     */
    private static final String SN_FILE_NAME = "SIGN_CHECK_SN";


    /**
     * 获取本地存储的SN，取不到时使用传入的tempSn，并回写到缺失的存储位置
     */
    public static String getLocalSnInfo(Context context, String tempSn) {
        String sn = null;
        try {
            long time = System.currentTimeMillis();
            SL.v("getLocalFileSnInfo  start ==");

            /**
             * sn获取的顺序是
             * 1 获取内部存储的缓存 files/SIGN_CHECK_SN
             * 2 获取外部存储的缓存 包名/files/SIGN_CHECK_SN
             * 3 获取系统设置里面存储的checksn
             * 4 以上都没有时使用tempSn
             * 根据上面的difference来回写
             */
            sn = getCheckSnByCacheFile(context);

            File localfile = getLocalSnFile(context);

            // The external copy is marked for rewrite when the file is absent or empty; this is
            // decided before the file is read.
            boolean difference2 = !localfile.exists() || localfile.length() <= 0;

            // The internal copy is rewritten only when it gave no value.
            boolean difference1 = CommonUtil.isEmpty(sn);

            if (CommonUtil.isEmpty(sn)) {
                sn = getLocalFileSnInfo(context);
                SL.v("getLocalFileSnInfo  sn ==" + sn);
            }

            boolean difference3 = false;
            if (CommonUtil.isEmpty(sn)) {
                // Reaching Settings means the external file gave nothing, so it is marked for
                // rewrite even if it exists.
                difference2 = true;
                sn = Settings.System.getString(context.getContentResolver(), getSnKey(context));
                // The Settings entry is rewritten only when it was empty too.
                difference3 = CommonUtil.isEmpty(sn);
                SL.v("getLocalSnInfo system sn ==" + sn);
            }

            boolean differenceFlag = CommonUtil.isEmpty(sn);
            if (differenceFlag) {
                // With nothing stored anywhere, all three flags are already true, so a tempSn of
                // "X" gets written to every store. A null tempSn becomes empty, and an empty value
                // is not written back.
                sn = tempSn == null ? "" : tempSn;
            } else {
                //判断如果是36位且为指定包名
                if (sn != null && sn.length() == 36 && context.getPackageName().equals("tv.yuyin.smartcontrol")) {
                    //全部删除进行返回""
                    cleanAllSnInfo(context);
                    difference1 = true;
                    difference2 = true;
                    difference3 = true;
                    sn = "";
                }
            }

            // Only a non-empty value is written back; each flag selects one store.
            if (CommonUtil.isNotEmpty(sn)) {
                cacheSnInfo(context, sn, difference1, difference2, difference3);
            }
            SL.v("getLocalFileSnInfo  end ==" + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sn;
    }


    /**
     * 清除所有存储的SN
     *
     */
    private static void cleanAllSnInfo(Context context) {

        // 1 文件内部存储
        File snFile = new File(context.getFilesDir(), SN_FILE_NAME);
        if (snFile.exists()) {
            snFile.delete();
        }

        // 2 外部目录 外部存储根目录/getPackageName()/files/SIGN_CHECK_SN

        File file = getLocalSnFile(context);
        if (file != null && file.exists()) {
            file.delete();
        }

        // 3 由Settings存储
        Settings.System.putString(context.getContentResolver(), getSnKey(context), "");
    }

    /**
     * Flag 1 writes the internal file, flag 2 the external file and flag 3 Settings. An exception
     * escaping one write skips the writes after it.
     */
    private static void cacheSnInfo(Context mContext, final String sn, boolean difference1, boolean difference2, boolean difference3) {
        try {
            if (difference1) {
                setCheckSnToCacheFiles(mContext, sn);
            }

            if (difference2) {
                cacheLocalSnFile(mContext, sn);
            }

            if (difference3) {
                Settings.System.putString(mContext.getContentResolver(), getSnKey(mContext), sn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void cacheLocalSnFile(Context mContext, String sn) {
        File file = getLocalSnFile(mContext);
        cacheSnToFile(file, sn);
    }


    /**
     * 外部存储根目录/包名/files/SIGN_CHECK_SN
     */
    private static File getLocalSnFile(Context mContext) {

        // Builds rootDir/package/files/SIGN_CHECK_SN; the slash check keeps a single separator, so
        // root /sdcard and package a.b give /sdcard/a.b/files/SIGN_CHECK_SN.
        String rootDir = Environment.getExternalStorageDirectory().getPath();

        rootDir = rootDir.endsWith("/") ? rootDir : rootDir + "/";
        String mpackage = mContext.getPackageName();
        String localSnPath = rootDir + mpackage + "/files/" + SN_FILE_NAME;
        Log.i("TAG", "cacheLocalSnFile  sn ==" + localSnPath);
        return new File(localSnPath);
    }


    /**
     * Uses the same path as getLocalSnFile, then reads that file.
     */
    private static String getLocalFileSnInfo(Context mContext) {
        String rootDir = Environment.getExternalStorageDirectory().getPath();

        rootDir = rootDir.endsWith("/") ? rootDir : rootDir + "/";
        String mpackage = mContext.getPackageName();
        String localSnPath = rootDir + mpackage + "/files/" + SN_FILE_NAME;
        Log.i("TAG", "getLocalFileSnInfo  sn ==" + localSnPath);
        File file = new File(localSnPath);
        return getSnByFile(file);
    }

    private static String getSnByFile(File file) {
        String result = null;
        // A missing file yields null, which callers treat as empty.
        if (file.exists()) {
            result = LocalFileCRUDUtils.readFileData(file);
        }
        return result;

    }

    private static void cacheSnToFile(File file, String sn) {
        try {
            if (!file.exists()) {
                // Creates the parent directories on first write; createNewFile leaves an existing
                // file in place before writeFile runs.
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            LocalFileCRUDUtils.writeFile(file, sn);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 读取内部存储 files/SIGN_CHECK_SN 中的SN
     */
    private static String getCheckSnByCacheFile(Context mContext) {
        String resultcode = null;
        try {
            // 1 文件内部存储
            File snFile = new File(mContext.getFilesDir(), SN_FILE_NAME);
            resultcode = getSnByFile(snFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    private static void setCheckSnToCacheFiles(Context mContext, String sn) {
        try {
            // 1 文件内部存储
            File snFile = new File(mContext.getFilesDir(), SN_FILE_NAME);
            if (!snFile.exists()) {
                snFile.getParentFile().mkdirs();
            }
            snFile.createNewFile();
            LocalFileCRUDUtils.writeFile(snFile, sn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static String getSnKey(Context mContext) {
        // Package a.b.c gives the Settings key a_b_c_checksn.
        String key = mContext.getPackageName().replace(".", "_");
        return key + "_checksn";
    }
}
