/*
 * Provides the socket framing used for text messages, plus hex, MD5, padding and list/byte
 * conversions. write wraps UTF-8 text with encodeByte as start byte 31, a four-byte little-endian
 * length, and the payload followed by byte 10. readBytes reverses this, and read decodes the
 * result as trimmed UTF-8. Both sides lock their stream so concurrent threads cannot interleave
 * frames.
 */
package com.solrozo.iHotel.tv.utils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;

public class Helper {
	static final byte startTag = 31;
	private static final byte endTag = 10;

	public static String read(DataInputStream input) throws IOException {
		Byte bytes[] = Helper.readBytes(input);

		return new String(ArrayUtils.toPrimitive(bytes), StandardCharsets.UTF_8).trim();
	}

	public static Byte[] readBytes(DataInputStream input) throws IOException {
		synchronized (input) {
			List<Byte> list = new ArrayList<>();
			int n = 0;
			boolean start = false;
			int strLen = 0;
			byte b;
			// Bytes before the start tag are dropped. After it, exactly strLen payload bytes are
			// collected, or a single byte when strLen is zero or negative.
			while (true) {
				int ch = input.read();
				if (ch < 0) throw new EOFException();

				b = (byte) ch;

				if (b == startTag && !start) {
					// 开始: 4字节长度头
					byte head[] = new byte[4];
					for (int i = 0; i < 4; i++) {
						head[i] = input.readByte();
					}

					strLen = byteToInt(head);
					start = true;
				} else if (start) {
					list.add(b);
					n++;
				}

				if (n > 0 && n >= strLen) {
					break;
				}
			}

			// b holds the last payload byte, so the terminating 10 that encodeByte appends is
			// removed here.
			if (b == endTag) {
				list.remove(list.size() - 1);
			}

			return list.toArray(new Byte[0]);
		}
	}

	/** @return 是否发送成功 */
	public static boolean write(Socket socket, String data) {
		try {
			OutputStream out = socket.getOutputStream();
			synchronized (out) {
				byte[] buf = encodeByte(data.getBytes(StandardCharsets.UTF_8));

				out.write(buf, 0, buf.length);
				out.flush();
			}
			// Any exception is printed and reported as false instead of being thrown.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	static public byte[] encodeByte(byte[] originalBytes) {
		byte[] buf = Arrays.copyOf(originalBytes, originalBytes.length + 1);
		// The length field counts the appended end tag: "hi" becomes 31, 3, 0, 0, 0, 'h', 'i', 10.
		buf[buf.length - 1] = endTag;

		int strLen = buf.length;

		List<Byte> list = new ArrayList<>();
		list.add(startTag);
		for (byte b : intToByte(strLen)) {
			list.add(b);
		}
		for (byte b : buf) {
			list.add(b);
		}
		byte[] bytes = new byte[list.size()];
		for (int i = 0; i < list.size(); i++) {
			bytes[i] = list.get(i);
		}

		return bytes;
	}

	public static String parseStrToMd5L32(String str) {
		String reStr = null;
		try {
			reStr = md5(str.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reStr;
	}

	private static String md5(byte[] buffer) {
		String reStr = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(buffer);
			StringBuffer stringBuffer = new StringBuffer();
			for (byte b : bytes) {
				int bt = b & 0xff;
				// Bytes below 16 get a leading 0, so each digest yields 32 lower-case hex digits.
				if (bt < 16) {
					stringBuffer.append(0);
				}
				stringBuffer.append(Integer.toHexString(bt));
			}
			reStr = stringBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reStr;
	}

	/**
	 * 固定字符串宽度
	 *
	 * @param original
	 *            字符串
	 * @param len
	 *            返回长度
	 * @param pattern
	 *            填充字符串
	 * @return 固定长度字符串
	 */
	public static String fixLeftLen(Object original, int len, String pattern) {
		String text = original.toString();
		String[] ret = new String[len];
		// Fills slots from the right with characters taken from the end of the text, padding
		// leftover slots with pattern. "a" with len 2 and "0" gives "0a", while "abc" keeps only
		// "bc".
		for (int i = 0; i < ret.length; i++) {
			if (ret[i] == null && pattern != null) {
				ret[i] = pattern;
			}
			if (i < text.length()) {
				char cha = text.charAt(text.length() - 1 - i);
				ret[ret.length - i - 1] = String.valueOf(cha);
			}
		}
		return join(ret, "");
	}

	public static String toHexString(Integer i) {
		// Values above 255 lose their high digits, so 300 gives "2c" and 10 gives "0a".
		return Helper.fixLeftLen(Integer.toHexString(i), 2, "0");
	}

	public static String toString(Integer i) {
		return Helper.fixLeftLen(Integer.toString(i), 2, "0");
	}

	private static int byteToInt(byte[] bytes) {
		// Little-endian: byte 0 is least significant, and the shift pair on byte 2 places it in
		// bits 16 to 23 without sign extension. For example, {5, 0, 0, 0} reads as 5.
		return (bytes.length >= 4) ? ((bytes[0] & 0xff) | ((bytes[1] << 8) & 0xff00) | ((bytes[2] << 24) >>> 8) | (bytes[3] << 24)) : 0;
	}

	private static byte[] intToByte(int res) {
		// Inverse of byteToInt: 300 becomes {0x2C, 0x01, 0, 0}.
		byte[] targets = new byte[4];
		targets[0] = (byte) (res & 0xff);
		targets[1] = (byte) ((res >> 8) & 0xff);
		targets[2] = (byte) ((res >> 16) & 0xff);
		targets[3] = (byte) (res >>> 24);

		return targets;
	}

	public static String join(Object[] arr, String separator) {
		return StringUtils.join(arr, separator);
	}

	public static String join(byte[] arr, String separator) {
		StrBuilder buf = new StrBuilder(arr.length);
		for (int i = 0; i < arr.length; i++) {
			// Appends signed decimal values, so byte 0xFF prints as -1.
			buf.append(arr[i]);
			if (i < arr.length - 1) {
				buf.append(separator);
			}
		}
		return buf.toString();
	}

	public static String join(Collection arr, String separator) {
		return StringUtils.join(arr, separator);
	}

	public static byte[] toByte(List<Integer> list) {
		byte[] bytes = new byte[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Integer e = list.get(i);
			// Null entries become 0xFF, and other values keep only their low eight bits, so 256
			// becomes 0.
			if (e != null) {
				bytes[i] = (byte) (e & 0xff);
			} else {
				bytes[i] = (byte) 0xff;
			}
		}

		LoggerUtils.info("toByte:" + join(bytes, " "));
		return bytes;
	}

	public static List<Integer> toInt(byte[] bytes) {
		List<Integer> result = new ArrayList<>();
		for (Byte e : bytes) {
			// Masking yields unsigned values from 0 to 255, e.g. byte -1 becomes 255.
			result.add(e & 0xff);
		}

		LoggerUtils.info("toInt:" + join(result, " "));

		return result;
	}
}
