/*
 * A static logger that sends each message to Android's Log and/or appends it to a file, with
 * separate print and save thresholds held in shared static fields. init or setSaveLogPath must run
 * first: it chooses the file under the app's files directory, opens an appending FileWriter and
 * writes a version banner. setPath only swaps the file. Each level method builds the message once,
 * with the caller's location taken from the stack, then print and save decide by level. save
 * formats a timestamped line, and write2File checks the size limit before appending it.
 */
package com.valvilin.tool.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.valvilin.tool.util.CloseUtil;
import com.valvilin.tool.util.CommonUtil;
import com.smart.app.AppInfoTools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * 日志类
 */
public class LogUtil {

    /**
     * Levels rise from verbose 1 to error 5. A message passes a threshold when its level is at
     * least the threshold, so LEVEL_NONE 6 lets nothing through.
     */
    public static final int LEVEL_V = 0x01;// verbose
    public static final int LEVEL_D = 2;// debug
    public static final int LEVEL_I = 3;// info
    public static final int LEVEL_W = 4;// warning
    public static final int LEVEL_E = 5;// error
    public static final int LEVEL_NONE = 6;
    /**
     * HH gives a 24-hour clock, and the final :SSS adds milliseconds after a colon.
     */
    private static final String YYYY_MM_DD_KK_MM_SS = "yyyy-MM-dd HH:mm:ss:SSS";
    /**
     * Once the file reaches this many bytes (5,242,880 by default), checkFileSize truncates it to
     * a banner; setFileSize replaces the limit.
     */
    private static long sMaxFileSize = 5 * 1024 * 1024;// 最大文件长度(单位字节)
    private static String sRootTag = "Log_";
    private static int sSaveLevel;// 日志保存级别(保存此级别及以上的日志)
    private static int sPrintLevel;// 日志打印级别（打印此级别及以上的日志）
    /**
     * If opening a new writer throws, the previous writer stays in place. If no writer was ever
     * opened, saving is skipped.
     */
    private static File sFile;// 保存到文件
    private static FileWriter sFileWriter;
    private static String sPkgName;
    /**
     * When this is set together with sPkgName, getMessage also appends every deeper stack frame
     * whose text contains that package name.
     */
    private static boolean sIsTrack;

    private LogUtil() {
    }

    public static void init(Context context) {
        // The defaults print from verbose up and save from info up, to a file named after the
        // package.
        init(context, null, LEVEL_V, LEVEL_I);
    }

    public static void init(Context context, String path) {
        // The second argument is used as the file name, with .log appended, not as a directory.
        init(context, path, LEVEL_V, LEVEL_I);
    }

    public static void init(Context context, String fileName, int printLevel, int saveLevel) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Out-of-range levels are clamped by checkLevel rather than rejected.
        sPrintLevel = checkLevel(printLevel);
        File filePath = context.getFilesDir();
        // A null or empty name falls back to the package name, giving <package>.log in
        // getFilesDir().
        if (CommonUtil.isEmpty(fileName)) {
            fileName = context.getPackageName();
        }
        SL.v("init path " + filePath.getAbsolutePath() + ", saveLevel " + saveLevel);
        sFile = new File(filePath, fileName + ".log");
        try {
            // The new append-mode writer is opened before the old one is closed, so a failed open
            // leaves the previous writer in use.
            FileWriter old = sFileWriter;
            sFileWriter = new FileWriter(sFile, true);
            CloseUtil.close(old);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The save level is set before the banner is written. write2File does not check the level
        // itself, so the banner is written whenever a writer exists.
        sSaveLevel = checkLevel(saveLevel);
        write2File(getTitle(context));
    }

    public static void setTag(String tag) {
        if (CommonUtil.isNotEmpty(tag)) {
            sRootTag = tag;
        }
    }

    public static void setSaveLevel(int saveLevel) {
        sSaveLevel = checkLevel(saveLevel);
    }

    public static void setPrintLevel(int level) {
        sPrintLevel = checkLevel(level);
    }

    /**
     * 设置跟踪输出调用栈函数
     *
     * @param pkgName 只输出包含此包名的调用栈
     * @param isTrack 是否输出调用栈
     */
    public static void setIsTrack(String pkgName, boolean isTrack) {
        sPkgName = pkgName;
        sIsTrack = isTrack;
    }

    /**
     * Works like init, but uses fileName exactly, with no .log suffix, and leaves the print level
     * unchanged.
     */
    public static void setSaveLogPath(Context context, String fileName, int level) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        File filePath = context.getFilesDir();
        SL.v("setSaveLogPath filesDir " + filePath + ", level " + level);
        sFile = new File(filePath, fileName);
        try {
            FileWriter old = sFileWriter;
            sFileWriter = new FileWriter(sFile, true);
            CloseUtil.close(old);
        } catch (IOException e) {
            e.printStackTrace();
        }
        sSaveLevel = checkLevel(level);
        write2File(getTitle(context));
    }

    /**
     * Takes a full path rather than a name under getFilesDir, changes neither level, and writes no
     * banner.
     */
    public static void setPath(String path) {
        sFile = new File(path);
        try {
            FileWriter old = sFileWriter;
            sFileWriter = new FileWriter(sFile, true);
            CloseUtil.close(old);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getPath() {
        return sFile == null ? null : sFile.getAbsolutePath();
    }

    /**
     * The limit is checked against the file length before each write. Zero or less makes every
     * write truncate the file first, since any length is at least that.
     */
    public static void setFileSize(long size) {
        sMaxFileSize = size;
    }

    public static void v(Object msg) {
        // Skips building the message, which walks the stack, when neither printing nor saving
        // would accept this level.
        if (sPrintLevel > LEVEL_V && sSaveLevel > LEVEL_V) {
            return;
        }
        String str = getMessage(msg);
        if (sPrintLevel <= LEVEL_V) {
            print("", str, LEVEL_V);
        }
        if (sSaveLevel <= LEVEL_V) {
            save("", str, LEVEL_V);
        }
    }

    public static void v(String tag, Object msg) {
        if (sPrintLevel > LEVEL_V && sSaveLevel > LEVEL_V) {
            return;
        }
        String str = getMessage(msg);
        if (sPrintLevel <= LEVEL_V) {
            print(tag, str, LEVEL_V);
        }
        if (sSaveLevel <= LEVEL_V) {
            save(tag, str, LEVEL_V);
        }
    }

    public static void d(Object msg) {
        if (sPrintLevel > LEVEL_D && sSaveLevel > LEVEL_D) {
            return;
        }
        String str = getMessage(msg);
        if (sPrintLevel <= LEVEL_D) {
            print("", str, LEVEL_D);
        }
        if (sSaveLevel <= LEVEL_D) {
            save("", str, LEVEL_D);
        }
    }

    public static void d(String tag, Object msg) {
        if (sPrintLevel > LEVEL_D && sSaveLevel > LEVEL_D) {
            return;
        }
        String str = getMessage(msg);
        if (sPrintLevel <= LEVEL_D) {
            print(tag, str, LEVEL_D);
        }
        if (sSaveLevel <= LEVEL_D) {
            save(tag, str, LEVEL_D);
        }
    }

    public static void i(Object msg) {
        if (sPrintLevel > LEVEL_I && sSaveLevel > LEVEL_I) {
            return;
        }
        String str = getMessage(msg);
        if (sPrintLevel <= LEVEL_I) {
            print("", str, LEVEL_I);
        }
        if (sSaveLevel <= LEVEL_I) {
            save("", str, LEVEL_I);
        }
    }

    public static void i(String tag, Object msg) {
        if (sPrintLevel > LEVEL_I && sSaveLevel > LEVEL_I) {
            return;
        }
        String str = getMessage(msg);
        if (sPrintLevel <= LEVEL_I) {
            print(tag, str, LEVEL_I);
        }
        if (sSaveLevel <= LEVEL_I) {
            save(tag, str, LEVEL_I);
        }
    }

    public static void w(Object msg) {
        if (sPrintLevel > LEVEL_W && sSaveLevel > LEVEL_W) {
            return;
        }
        String str = getMessage(msg);
        if (sPrintLevel <= LEVEL_W) {
            print("", str, LEVEL_W);
        }
        if (sSaveLevel <= LEVEL_W) {
            save("", str, LEVEL_W);
        }
    }

    public static void w(String tag, Object msg) {
        if (sPrintLevel > LEVEL_W && sSaveLevel > LEVEL_W) {
            return;
        }
        String str = getMessage(msg);
        if (sPrintLevel <= LEVEL_W) {
            print(tag, str, LEVEL_W);
        }
        if (sSaveLevel <= LEVEL_W) {
            save(tag, str, LEVEL_W);
        }
    }

    public static void e(Object msg) {
        if (sPrintLevel > LEVEL_E && sSaveLevel > LEVEL_E) {
            return;
        }
        String str = getMessage(msg);
        if (sPrintLevel <= LEVEL_E) {
            print("", str, LEVEL_E);
        }
        if (sSaveLevel <= LEVEL_E) {
            save("", str, LEVEL_E);
        }
    }

    public static void e(String tag, Object msg) {
        if (sPrintLevel > LEVEL_E && sSaveLevel > LEVEL_E) {
            return;
        }
        String str = getMessage(msg);
        if (sPrintLevel <= LEVEL_E) {
            print(tag, str, LEVEL_E);
        }
        if (sSaveLevel <= LEVEL_E) {
            save(tag, str, LEVEL_E);
        }
    }

    public static void e(String tag, Object msg, Throwable tr) {
        if (sPrintLevel > LEVEL_E && sSaveLevel > LEVEL_E) {
            return;
        }
        // The stack trace of tr follows the message after a CRLF; Log.getStackTraceString gives an
        // empty string for a null tr.
        String str = getMessage(msg) + "\r\n" + Log.getStackTraceString(tr);
        if (sPrintLevel <= LEVEL_E) {
            print(tag, str, LEVEL_E);
        }
        if (sSaveLevel <= LEVEL_E) {
            save(tag, str, LEVEL_E);
        }
    }

    // 检查日志级别
    private static int checkLevel(int level) {
        // For example, 0 becomes 1 (verbose) and 9 becomes 6, which turns that output off.
        if (level < LEVEL_V) {
            level = LEVEL_V;
        } else if (level > LEVEL_NONE) {
            level = LEVEL_NONE;// 关闭日志
        }
        return level;
    }

    private static void print(String tag, String msg, int level) {

        // A level outside 1 to 5, such as LEVEL_NONE, prints nothing.
        if (LEVEL_V == level) {
            Log.v(sRootTag + tag, msg);
        } else if (LEVEL_D == level) {
            Log.d(sRootTag + tag, msg);
        } else if (LEVEL_I == level) {
            Log.i(sRootTag + tag, msg);
        } else if (LEVEL_W == level) {
            Log.w(sRootTag + tag, msg);
        } else if (LEVEL_E == level) {
            Log.e(sRootTag + tag, msg);
        }
    }

    private static void save(String tag, String msg, int level) {
        // Each saved line looks like "<timestamp>  [warn] [Log_Net] text" followed by CRLF, where
        // the bracketed tag is sRootTag joined with the caller's tag.
        StringBuilder result = new StringBuilder();
        result.append(new SimpleDateFormat(YYYY_MM_DD_KK_MM_SS).format(System.currentTimeMillis()));
        result.append("  ");
        result.append("[");
        result.append(levelDesc(level));
        result.append("] ");
        result.append("[").append(sRootTag + tag).append("] ");
        result.append(msg);
        result.append("\r\n");
        write2File(result.toString());
    }

    private static String levelDesc(int level) {
        if (LEVEL_V == level) {
            return "verbose";
        } else if (LEVEL_D == level) {
            return "debug";
        } else if (LEVEL_I == level) {
            return "info";
        } else if (LEVEL_W == level) {
            return "warn";
        } else if (LEVEL_E == level) {
            return "error";
        }
        // An unknown level gives an empty label inside the brackets.
        return "";
    }

    private static String getMessage(Object msg) {
        StringBuilder sb = new StringBuilder();

        // Index 4 is taken as the caller of v, d, i, w or e. That depth assumes getMessage is
        // called directly from those methods, so an extra wrapper layer would report the wrong
        // frame.
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        if (stacks.length > 4) {
            StackTraceElement ste = stacks[4];
            sb.append(getTrace(ste));
            sb.append(" ");
        }
        sb.append(msg);

        if (sIsTrack && sPkgName != null) {
            // Tracking starts one frame deeper than the call site and numbers each matching frame
            // with its stack index.
            for (int i = 5; i < stacks.length; i++) {
                StackTraceElement ste = stacks[i];
                String traceStr = ste.toString();
                if (traceStr.contains(sPkgName)) {
                    sb.append("\n");
                    sb.append(i);
                    sb.append("\t");
                    sb.append(getTrace(ste));
                }
            }
        }
        // Long messages are broken into 1000-character pieces before being printed or saved.
        return groupStr(sb.toString(), 1000);
    }

    /**
     * 按指定长度把字符串分段，每段之后换行
     *
     * @return 分段后的字符串
     */
    private static String groupStr(String msg, int count) {
        String result = msg;
        if (msg != null && count > 0) {
            int msgLen = msg.length();
            // A message of 1000 characters or fewer is returned unchanged, with no line break
            // added. For example, 2500 characters give len 3 and the pieces 0–1000, 1000–2000 and
            // 2000–2500, each followed by CRLF.
            if (msgLen > count) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0, len = (msgLen / count) + 1; i < len; i++) {
                    int end = (i + 1) * count;
                    end = Math.min(end, msgLen);
                    String tmp = msg.substring(i * count, end);
                    sb.append(tmp);
                    sb.append("\r\n");
                }
                result = sb.toString();
            }
        }
        return result;
    }

    /**
     * 获取类的简单名称(不带包名的全名)
     *
     * @return String 类的简单名称
     */
    private static String getSimpleClassName(String className) {
        int lastIndex = className.lastIndexOf(".");
        return className.substring(lastIndex + 1);
    }

    /**
     * Formats a frame as [method(File.java:line)], e.g. [onCreate(Main.java:42)].
     */
    private static String getTrace(StackTraceElement ste) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(ste.getMethodName());
        sb.append("(");
        sb.append(ste.getFileName());
        sb.append(":");
        sb.append(ste.getLineNumber());
        sb.append(")");
        sb.append("]");
        return sb.toString();
    }

    // 检查文件大小，超过最大限制会清除文件
    private static void checkFileSize() throws IOException {
        if (sFile == null) {
            return;
        }

        // A path that exists but is not a regular file is deleted and recreated as an empty file,
        // and then the writer is reopened on it.
        if (sFile.exists()) {
            if (sFile.isFile()) {
                long size = sFile.length();
                // At the limit (5,242,880 bytes by default), the file is truncated and the banner
                // is written through a separate writer, while sFileWriter stays open in append
                // mode.
                if (size >= sMaxFileSize) {
                    String tip = "=====================================================\r\n" + "清理文件\r\n"
                            + "=====================================================\r\n";
                    overrideFile(tip);
                }
            } else {
                sFile.delete();
                sFile.createNewFile();
                CloseUtil.close(sFileWriter);
                sFileWriter = new FileWriter(sFile, true);
            }
        } else {
            // A missing file, e.g. one deleted elsewhere, is recreated and the writer reopened so
            // appends reach the new file; the old writer is closed.
            sFile.createNewFile();
            CloseUtil.close(sFileWriter);
            sFileWriter = new FileWriter(sFile, true);
        }
    }

    private static void overrideFile(String content) {
        if (sFile == null) {
            return;
        }
        FileWriter fw = null;
        try {
            // Passing false opens the file in overwrite mode, so the previous contents are
            // discarded and only the given content remains.
            fw = new FileWriter(sFile, false);
            fw.write(content);
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(fw);
        }
    }

    private static void write2File(String content) {
        try {
            // The size check runs before each append, so the file can exceed the limit by one
            // entry. Only IOException is caught here. Without an open writer nothing is saved.
            checkFileSize();
            if (sFileWriter == null) {
                return;
            }
            sFileWriter.append(content);
            sFileWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * If AppInfoTools returns no package info, the Version field is left blank; otherwise it reads
     * "name, code".
     */
    private static String getTitle(Context context) {
        String versionName = "";
        String versionInfo = "";
        PackageInfo info = AppInfoTools.getApkPackageInfo(context, context.getPackageName());
        if (info != null) {
            versionName = info.versionName;
            versionInfo = versionName + ", " + info.versionCode;
        }
        String logTitle = "=====================================================\r\n" + "  Time: "
                + new SimpleDateFormat(YYYY_MM_DD_KK_MM_SS).format(System.currentTimeMillis()) + "    Version: " + versionInfo
                + "\r\n" + // 设置版本号
                "=====================================================\r\n";
        return logTitle;
    }

}
