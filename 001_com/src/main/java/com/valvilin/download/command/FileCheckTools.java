/*
 * Provides static checks for downloaded data: whether a file has the expected length, whether the
 * target's partition has room, and whether a stream or byte array matches an expected CRC32 value.
 * Each check returns false instead of throwing when the file is missing or the computation fails,
 * and the size and checksum checks log the values they compared through LogUtil.
 */
package com.valvilin.download.command;

import android.os.StatFs;

import com.valvilin.tool.log.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * @ClassName FileCheckTools
 * @Description 这个类是文件检测的工具类
 */
public class FileCheckTools {

    /**
     * 校验文件相关信息相关函数
     *
     * @return 匹配返回true 或者不匹配返回false
     */
    public static boolean checkFileIntegrity(String filepath, long totleSize, int surplusSize) {
        boolean isIntegrity = false;
        File file = new File(filepath);
        long fileSize = 0;
        // A missing file always fails the check.
        if (file.exists()) {
            fileSize = file.length();
            LogUtil.i("FileCheckTools", "checkFileInfo   local file size:  " + fileSize + ";  totleSize:  " + totleSize);
            // For example, with totleSize 1000 and surplusSize 200, a file of 800 bytes passes
            // because 800 + 200 = 1000, while 801 bytes fails. A totleSize of zero or less means
            // the size is unknown, and then any non-empty file passes.
            if (totleSize > 0) {
                if (totleSize == fileSize + surplusSize) {
                    isIntegrity = true;
                }
            } else {
                if (fileSize > 0) {
                    isIntegrity = true;
                }
            }
        }
        return isIntegrity;
    }

    /**
     * @return 空间足够返回true， 空间不足返回false
     */
    public static boolean checkFreeSpace(File targetFile, long zipSize) {
        boolean checkResult = false;
        long freeSpace = 0;

        try {
            // Any exception here leaves freeSpace at 0, so File.getFreeSpace alone decides the
            // result.
            StatFs stat = new StatFs(targetFile.getParent());// 获取分区
            long blockSize = stat.getBlockSize();// 获取文件系统数据块大小
            long availableBlocks = stat.getAvailableBlocks();// 获得可用数据区块数目
            // For example, 4096-byte blocks × 1000 available blocks gives 4,096,000 bytes.
            freeSpace = blockSize * availableBlocks;
        } catch (Exception e) {
        }

        // Passing either measure is enough. The comparison is strict, so free space exactly equal
        // to zipSize fails.
        if (targetFile.getFreeSpace() > zipSize || freeSpace > zipSize) {
            checkResult = true;
        }
        return checkResult;
    }

    /**
     * @param checkCode 文件校验码
     * @return 校验通过返回true， 不通过返回false
     */
    public static boolean checkFileStreamLocal(InputStream verifyFileIS, long checkCode) {

        boolean isValidity = false;

        // A null stream fails the check.
        if (verifyFileIS != null) {
            try {// 计算CRC32校验码
                CRC32 crc = new CRC32();
                int len = 0;
                // Reads the stream in 1024-byte chunks until it ends. The stream is not closed
                // here, so closing it is left to the caller.
                byte[] dataArry = new byte[1024];
                while ((len = verifyFileIS.read(dataArry)) != -1) {
                    crc.update(dataArry, 0, len);
                }
                // CRC32.getValue returns an unsigned value from 0 to 2^32-1, so checkCode must be
                // given in that form; a sign-extended negative value never matches.
                long localcode = crc.getValue();
                if (checkCode == localcode) {
                    isValidity = true;
                }
                LogUtil.i("FileCheckTools", "checkFileStreamLocal localCode:  " + localcode + ";  checkCode:  " + checkCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isValidity;
    }

    /**
     * @param checkCode 文件校验码
     * @return 校验通过返回true， 不通过返回false
     */
    public static boolean checkDataLocal(byte[] data, long checkCode) {
        boolean isValidity = false;

        try {// 计算CRC32校验码
            CRC32 crc = new CRC32();
            crc.update(data, 0, data.length);
            long localcode = crc.getValue();
            if (checkCode == localcode) {
                isValidity = true;
            }
            LogUtil.i("FileCheckTools", "checkDataLocal localCode:  " + localcode + ";  checkCode:  " + checkCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isValidity;
    }
}
