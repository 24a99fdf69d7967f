/*
 * Reads, writes, copies and deletes local files with java.io streams. Failure is reported by
 * return value (null or false) with a printed stack trace instead of a thrown exception. Reads and
 * copies share the copyStream loop, and file and asset copies both end in writeStream, which
 * creates missing parent folders. Every opened stream is closed through Utils.close in a finally
 * block.
 */
package com.smart.localfile;

import android.content.Context;

import com.smart.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地文件的读、写、拷贝、删除
 */
public class LocalFileCRUDUtils {

    private LocalFileCRUDUtils() {
    }

    /**
     * @return 文件的全部内容(UTF-8)，读取失败时为null
     */
    public static String readFileData(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is buffered in memory and decoded once, so a multibyte UTF-8
            // character split across two 8192-byte reads is not broken.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            Utils.close(in);
        }
    }

    public static String readFile(String path) {
        return readFileData(new File(path));
    }

    /**
     * 以content覆盖文件内容
     */
    public static boolean writeFile(File file, String content) {
        FileOutputStream out = null;
        try {
            // false truncates an existing file instead of appending. A null content throws
            // NullPointerException, which this method does not catch.
            out = new FileOutputStream(file, false);
            out.write(content.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            Utils.close(out);
        }
    }

    /**
     * 把srcDir下的所有文件和子目录拷贝到destDir下
     */
    public static boolean copyFolder(String srcDir, String destDir) {
        File src = new File(srcDir);
        File dest = new File(destDir);
        File[] children = src.listFiles();
        // listFiles gives null when srcDir is missing or not a directory. dest must already be a
        // directory or be created; if dest exists as a plain file, both checks fail and false is
        // returned.
        if (children == null || !(dest.isDirectory() || dest.mkdirs())) {
            return false;
        }
        boolean result = true;
        // result &= keeps copying after one child fails, so the rest are still copied and the
        // result is false if any copy failed. An empty srcDir returns true once dest exists.
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                result &= copyFolder(child.getAbsolutePath(), target.getAbsolutePath());
            } else {
                result &= copySingleFile(child.getAbsolutePath(), target.getAbsolutePath());
            }
        }
        return result;
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        // For a plain file listFiles gives null, which ends the recursion. Children are removed
        // first because File.delete fails on a non-empty folder. Their results are ignored, so the
        // return value is just whether the top entry was deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * 拷贝单个文件；destPath以'/'结尾时拷贝到该目录下，文件名不变
     */
    public static boolean copySingleFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        // Example: ("/a/b.txt", "/c/") copies to /c/b.txt, while ("/a/b.txt", "/c/d.txt") copies
        // to /c/d.txt and "/c" without a slash produces a file named c.
        File dest = destPath.endsWith("/") ? new File(destPath, src.getName()) : new File(destPath);
        // A missing source or a folder returns false before any stream is opened.
        if (!src.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return writeStream(in, dest);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            Utils.close(in);
        }
    }

    /**
     * 把assets下的fileName拷贝为targetDir下的同名文件
     */
    public static boolean copyAssestFile(Context context, String fileName, String targetDir) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // A fileName with a subfolder, such as "x/y.txt", lands at targetDir/x/y.txt.
            // writeStream creates x.
            return writeStream(in, new File(targetDir, fileName));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            Utils.close(in);
        }
    }

    private static boolean writeStream(InputStream in, File dest) {
        File parent = dest.getParentFile();
        // The mkdirs result is ignored. If it fails, the FileOutputStream below throws and false
        // is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // Overwrites an existing dest.
            out = new FileOutputStream(dest);
            copyStream(in, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            Utils.close(out);
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read may return fewer bytes than the buffer holds, so only len bytes are written each
        // time. -1 marks the end of the stream.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
