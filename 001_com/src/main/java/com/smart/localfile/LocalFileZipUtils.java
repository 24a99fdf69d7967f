/*
 * Packs a folder or single file into a zip, unpacks a zip into a folder, and reads the checksum
 * list from an unpacked folder. zipFile walks folders with addFolder, which builds slash-separated
 * entry names from a prefix, and writes each file through addFile. unZipFile writes every file
 * entry under dirPath and returns their names, and readZipCrcCodeConfigFile fills a name-to-CRC
 * map from configinfo in such a folder. Errors become false or null with a printed stack trace.
 */
package com.smart.localfile;

import com.smart.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip压缩与解压
 */
public class LocalFileZipUtils {

    /**
     * 压缩包内的校验表：每行 "文件名=CRC32(十进制)"，文件名与解压出的名称相同
     */
    private static final String CRC_CONFIG_NAME = "configinfo";

    private LocalFileZipUtils() {
    }

    /**
     * 把folderPath下的所有文件压缩到zipPath，包内名称为相对folderPath的路径
     */
    public static boolean zipFile(String zipPath, String folderPath) {
        File folder = new File(folderPath);
        // A missing source returns false and no zip file is created.
        if (!folder.exists()) {
            return false;
        }
        File zip = new File(zipPath);
        // Parent folders are created so FileOutputStream can open the zip. The mkdirs result is
        // ignored.
        if (zip.getParentFile() != null) {
            zip.getParentFile().mkdirs();
        }
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            // For a folder, entry names are relative to it, without the folder's own name. For
            // example, /data/pkg holding a.txt and sub/b.txt gives "a.txt" and "sub/b.txt". A
            // single file is stored under its own name.
            if (folder.isDirectory()) {
                addFolder(out, folder, "");
            } else {
                addFile(out, folder, folder.getName());
            }
            // finish writes the zip's central directory. The finally block then closes the
            // underlying file stream.
            out.finish();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            Utils.close(out);
        }
    }

    private static void addFolder(ZipOutputStream out, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        // An unreadable folder is skipped silently. Empty folders produce no entries at all, so
        // unZipFile cannot recreate them.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addFolder(out, child, prefix + child.getName() + "/");
            } else {
                addFile(out, child, prefix + child.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            out.putNextEntry(new ZipEntry(name));
            copyStream(in, out);
            out.closeEntry();
        } finally {
            Utils.close(in);
        }
    }

    /**
     * 解压zipPath到dirPath
     *
     * @return 解压出的文件名称(包内路径)，失败时为null
     */
    public static List<String> unZipFile(String zipPath, String dirPath) {
        List<String> names = new ArrayList<>();
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            // Each getNextEntry positions the stream at that entry's data. copyStream then reads
            // until -1, which here means the end of the current entry, not of the archive.
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dirPath, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // addFile never writes folder entries, so parents of nested names such as
                // sub/b.txt must be created here.
                target.getParentFile().mkdirs();
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(target);
                    copyStream(in, out);
                } finally {
                    Utils.close(out);
                }
                // Only file entries are recorded, each after it is fully written; configinfo is
                // included when the archive has one. An archive with no file entries returns an
                // empty list, not null.
                names.add(entry.getName());
            }
            return names;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            Utils.close(in);
        }
    }

    /**
     * 读取解压目录下的configinfo，把 文件名 -> CRC 加入crcCodeMap
     */
    public static void readZipCrcCodeConfigFile(String dirPath, Map<String, Long> crcCodeMap) {
        File config = new File(dirPath, CRC_CONFIG_NAME);
        // Does nothing when the map is null or configinfo is missing.
        if (crcCodeMap == null || !config.isFile()) {
            return;
        }
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(config);
            properties.load(in);
        } catch (IOException e) {
            // A read error is only printed. The loop below still adds whatever keys were loaded.
            e.printStackTrace();
        } finally {
            Utils.close(in);
        }
        // Example: a line "a.txt=123456" puts a.txt -> 123456L. A key already in the map is
        // overwritten, and a value that is not a number is printed and skipped.
        for (String name : properties.stringPropertyNames()) {
            try {
                crcCodeMap.put(name, Long.parseLong(properties.getProperty(name).trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
