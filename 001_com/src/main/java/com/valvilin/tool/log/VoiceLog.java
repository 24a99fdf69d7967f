/*
 * Appends timestamped log lines to a file in the app's private files directory and echoes each
 * message body to logcat. init must run first, because it sets the shared target file that every
 * write and size check reads; before that, both throw. Each level method, and init's run header,
 * does nothing unless the debug flag is on. When the flag is on, the size is checked first, which
 * resets the file once it reaches 10 MB, and then the line is appended. A line holds the time,
 * level, tag, caller location and message, wrapped every 1000 characters.
 */
package com.valvilin.tool.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.format.DateFormat;
import android.util.Log;

import com.valvilin.tool.util.CloseUtil;
import com.smart.app.AppInfoTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

/**
 * VoiceLog
 * 
 */
public class VoiceLog {

	/**
	 * Shared gate for all file writes and logcat echoes; turning it on through setIsDebug instead
	 * of init enables logging without writing the run header.
	 */
	private static boolean sIsDebug = false;

	//调试开关
	public static void setIsDebug(boolean isDebug){
		sIsDebug = isDebug;
	}
	
	private VoiceLog() {
		// forbidden instance
	}

	/**
	 * 最大的日志大小
	 */
	private static final long sMaxFileSize = 10 * 1024 * 1024;

	/**
	 * 日志文件
	 */
	private static File sFile;

	/**
	 * 日志时间格式
	 */
	private static final String YYYY_MM_DD_KK_MM_SS = "yyyy-MM-dd kk:mm:ss";

	/**
	 * @param context
	 *            上下文环境
	 * @param fileName
	 *            文件名
	 * @param debug
	 *            是否调试
	 */
	public static void init(Context context, String fileName, boolean debug) {
		// Replaces any earlier target file, so a second init redirects all later writes.
		File dir = context.getFilesDir();
		sFile = new File(dir, fileName);
		sIsDebug = debug;
		if (sIsDebug) {
			// The size is checked before the header is written, so an oversized file is reset
			// first and the header sits at the top of the fresh file.
			checkFileSize(sFile);
			write2File(sFile, getTitle(context), true);
		}
	}

	/**
	 * 写到文件里
	 * 
	 * @param append
	 *            是否是追加
	 */
	private static void write2File(File file, String content,
			boolean append) {
		if (file == null) {
			throw new IllegalArgumentException("invoke VoiceLog.init first");
        }
        FileWriter fw = null;
        try {
            // With append false the writer truncates the file, which is how checkFileSize resets
            // it; IO errors are only printed, so a failed write is silently lost.
            fw = new FileWriter(file, append);
            fw.append(content);
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
        	e.printStackTrace();
        }finally {
            CloseUtil.close(fw);
        }
	}

	/**
	 * @return 本次启动的抬头，包含时间和版本信息（versionName, versionCode）
	 */
	private static String getTitle(Context context) {
		PackageInfo info = AppInfoTools.getApkPackageInfo(context, context.getPackageName());
		// Stays empty when the package lookup returns null, leaving the Version line blank.
		String versionInfo = "";
		if(info != null) {
			versionInfo = info.versionName + ", " + info.versionCode;
		}
		String title = "\r\n\r\n"
				+ "=====================================================\r\n"
				+ "    Time: "
				+ DateFormat.format(YYYY_MM_DD_KK_MM_SS,
						System.currentTimeMillis()) + "\r\n"
				+"    Version: "
				+ (versionInfo) + "\r\n"
				+ "=====================================================\r\n";
		return title;
	}

	/**
	 * 检查文件大小
	 */
	private static void checkFileSize(File file) {
		if (file == null) {
			throw new RuntimeException("must invoke VoiceLog#init first");
		}
		if (file != null && file.exists()) {
			if (file.isFile()) {
				// The threshold is 10 * 1024 * 1024 = 10485760 bytes; at or above it, the whole
				// file is replaced by the cleanup marker.
				if (file.length() >= sMaxFileSize) {
					write2File(
							file,
							"\r\n"
									+ "=====================================================\""
									+ "\r\n"
									+ "清理文件"
									+ "\r\n"
									+ "=====================================================\r\n",
							false);
				}
			} else {
				// A directory at the log path is deleted so that the next write can create a file
				// there; File.delete only removes an empty directory.
				file.delete();
			}
		}
	}

	/** info */
	public static void logInfo(String msg) {
		// Passes an empty tag, so the logcat tag becomes just "##".
		i("", msg);
	}

	/** error */
	public static void logError(String msg) {
		e("", msg);
	}
	
	/** Verbose level similar to syslog */
	public static void v(String tag, Object s) {
		if (sIsDebug) {
			// A null message is written as an empty string; any other object is written through
			// its toString.
			String msg = (s == null) ? "" : s.toString();
			
			String message = getMessage("verbose", tag, msg);
			checkFileSize(sFile);
			write2File(sFile, message, true);
		}
	}

	/** Debug level similar to syslog */
	public static void d(String tag, Object s) {
		if (sIsDebug) {
			String msg = (s == null) ? "" : s.toString();
			String message = getMessage("debug", tag, msg);
			checkFileSize(sFile);
			write2File(sFile, message, true);
		}
	}

	/** Info level similar to syslog */
	public static void i(String tag, Object s) {
		if (sIsDebug) {
			String msg = (s == null) ? "" : s.toString();
	
			String message = getMessage("info", tag, msg);
			checkFileSize(sFile);
			write2File(sFile, message, true);
		}
	}

	/** Warning level similar to syslog */
	public static void w(String tag, Object s) {
		if (sIsDebug) {
			String msg = (s == null) ? "" : s.toString();
	
			String message = getMessage("warn", tag, msg);
			checkFileSize(sFile);
			write2File(sFile, message, true);
		}
	}

	/** Error level similar to syslog */
	public static void e(String tag, Object s) {
		if (sIsDebug) {
			String msg = (s == null) ? "" : s.toString();
	
			String message = getMessage("error", tag, msg);
			checkFileSize(sFile);
			write2File(sFile, message, true);
		}
	}
	
	
	private static String getMessage(String level, String tag, String msg) {
		StringBuilder result  = new StringBuilder();
		result.append(DateFormat.format(YYYY_MM_DD_KK_MM_SS,
				System.currentTimeMillis()));
		result.append("  ");
		result.append("[");
		result.append( level);
		result.append("]  ");
		result.append(tag);
		result.append("  ");

		StringBuilder sb = new StringBuilder();
		// The frame at fixed depth 4 is reported as the call site; logInfo and logError add one
		// frame, so for them it lands one level shallower than for a direct v/d/i/w/e call.
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		// With four or fewer frames, the location and the message are both dropped, and only the
		// time, level and tag are written.
		if (sts.length > 4) {
			StackTraceElement st = sts[4];
			sb.append(getTrace(st));
			sb.append(": ");
			sb.append(msg);
		}
		// Only the file copy is wrapped; logcat gets the unwrapped location and message.
		result.append(groupStr(sb.toString(), 1000));
		print(level, tag + "##", sb);
		result.append("\r\n");
		return result.toString();
	}
	
	/**
	 * 把过长的信息按size分段，每段后加换行
	 */
	private static String groupStr(String str, int size) {
		if (str == null || size <= 0) return str;

		int len = str.length();
		if (len <= size) {
			return str;
		}

		StringBuilder sb = new StringBuilder();

		// Example: 2500 characters at size 1000 give cnt 3 and the pieces 0–1000, 1000–2000 and
		// 2000–2500, each ended by CRLF; at exactly 2000 characters the third pass appends an
		// empty piece, which leaves an extra CRLF.
		int cnt = len / size + 1;
		for (int i = 0; i < cnt; i++) {
			int end = Math.min((i + 1) * size, len);
			sb.append(str, i * size, end);
			sb.append("\r\n");
		}

		return sb.toString();
	}
	
	/** 因为日志会写入到文件中，所以把放入到文件中的内容再打印一次 */
	private static void print(String level, String tag, StringBuilder sb) {
		// The levels match the strings passed by v/d/i/w/e; any other value prints nothing.
		if ("verbose".equals(level)) {
			Log.v(tag, sb.toString());
		} else if ("debug".equals(level)) {
			Log.d(tag, sb.toString());
		} else if ("info".equals(level)) {
			Log.i(tag, sb.toString());
		} else if ("warn".equals(level)) {
			Log.w(tag, sb.toString());
		} else if ("error".equals(level)) {
			Log.e(tag, sb.toString());
		}
	}

	private static String getSimpleClassName(String string) {
		// With no dot, lastIndexOf gives -1 and the full name is returned.
		int index = string.lastIndexOf(".");
		return string.substring(index + 1);
	}

	// 获得跟踪信息
	private static String getTrace(StackTraceElement st) {
		return (getSimpleClassName(st.getClassName()) + "."
				+ st.getMethodName() + "(" + st.getFileName() + ":"
				+ st.getLineNumber() + ")" );
	}
	
}
