/*
 * Converts decimal codes to fixed-width uppercase hex, computes one-byte checksums over hex
 * strings, and opens CmdActivity carrying a code string. The checksum methods sum the input two
 * hex digits at a time and keep the low byte as two uppercase digits. getHexStr reduces by a
 * modulus held in the shared static MaxHex, which each call sets before using it.
 */
package com.telink.ble.mesh.utils;

import android.content.Context;
import android.content.Intent;

import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CommonUtil;
import com.telink.ble.mesh.ui.CmdActivity;

public class AppUtil {
    private static final String TAG = AppUtil.class.getSimpleName();

    //通知需要操作（类别，状态，子操作码值） 跳转到对应的页面
    public static void sendCode(Context context, String codeStr) {
        Intent intent = new Intent();
        intent.setClass(context, CmdActivity.class);
        intent.putExtra("from", "room_info");
        intent.putExtra("code", codeStr);
        // NEW_TASK lets the activity start from a context that is not itself an Activity, such as
        // an application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取需要编码的校验码
     *
     * @param codeStr 需要编码的编号
     * @return 返回的校验码
     */
    public static String getCheckCode(String codeStr) {
        if (codeStr == null || codeStr.equals(""))
            return "";
        int sum = 0;
        // Input must have even length, because an odd length makes the last substring run past the
        // end and throw.
        for (int i = 0; i < codeStr.length(); i += 2) {
            sum += Integer.parseInt(codeStr.substring(i, i + 2), 16);
        }
        // Example: "FF02" gives 255 + 2 = 257, remainder 1, padded to "01".
        int remain = sum % 256;
        LogUtil.i(TAG, "Remain: " + remain);
        String result = Integer.toHexString(remain).toUpperCase();
        if (result.length() < 2) {
            result = 0 + result;
        }
        LogUtil.i(TAG, "Check Bit: " + result);
        return result;
    }

    //将十进制字符串转为n位大写十六进制（按n位取模）
    public static String getHexStr(String codeStr, int n) {
        int code = Integer.parseInt(codeStr, 10);
        // The modulus is 16^n; from n = 8 on it is capped at Integer.MAX_VALUE.
        if (n == 2) {
            MaxHex = Integer.parseInt("FF", 16) + 1;
        } else if (n == 4) {
            MaxHex = Integer.parseInt("FFFF", 16) + 1;
        } else {
            MaxHex = (int) Math.pow(16, n);
        }
        // Example: "300" with n = 2 gives 300 % 256 = 44, hex "2c", returned as "2C"; "10" with n
        // = 4 pads "a" to "000A".
        StringBuilder codeHex = new StringBuilder(Integer.toHexString(code % MaxHex));

        while (codeHex.length() < n) {
            codeHex.insert(0, "0");
            if (codeHex.length() == n)
                break;
        }
        LogUtil.i(TAG, "编码值: " + codeHex.toString().toUpperCase());
        return codeHex.toString().toUpperCase();

    }

    private static Integer MaxHex = 0;

    /**
     * 获取需要编码的校验码
     *
     * @param codeStr 需要编码的编号
     * @return 返回的校验码
     */
    public static String getCheckNum(String codeStr) {
        String checkNum = null;
        if (CommonUtil.isEmpty(codeStr)) return "";
        int sum = 0;
        for (int i = 0; i < codeStr.length(); i += 2) {
            String s = codeStr.substring(i, i + 2);
            sum += Integer.parseInt(s, 16);
        }
        String binaryString = Integer.toBinaryString(sum);
        LogUtil.i(TAG, "相加后总二进制位: " + binaryString);
        // Left-pads the sum to 16 binary digits and returns the last 8 as hex, so "FF02" sums to
        // 257 and yields "01".
        while (binaryString.length() < 16)
        {
            binaryString = 0 + binaryString;
            if (binaryString.length() == 16) {
                LogUtil.e(TAG, "截取低八位: " + binaryString.substring(8, 16));
                checkNum = Integer.toHexString(Integer.parseInt(binaryString.substring(8, 16), 2)).toUpperCase();
                if (checkNum.length() < 2) {
                    checkNum = 0 + checkNum;
                }
                LogUtil.e(TAG, "取低八位的十六进制: " + checkNum);
                return checkNum;
            }

        }
        return checkNum;
    }


}
