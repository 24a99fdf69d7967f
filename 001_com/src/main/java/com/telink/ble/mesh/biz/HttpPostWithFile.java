/*
 * Packs the app's mesh log into an archive and posts it to a log upload endpoint as a multipart
 * form. uploadLogs copies the log into the app's files directory and zips that directory. It then
 * wraps the archive with getMultipartFile, sends it with uploadFile, and deletes the archive
 * whether or not the upload worked. uploadFile is general: it adds the given headers and text
 * fields, streams the file part and returns the response body as text.
 */
package com.telink.ble.mesh.biz;

import android.content.Context;
import android.os.Environment;

import com.valvilin.tool.log.LogUtil;
import com.smart.localfile.LocalFileCRUDUtils;
import com.smart.localfile.LocalFileZipUtils;
import com.telink.ble.mesh.TelinkMeshApplication;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.IOUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class HttpPostWithFile {
    private static final String TAG = "MeshDemo";
    private static final String DISK_CACHE_PATH = "/TelinkBleMeshCrash/";

    /**
     * Returns the external storage root when it is mounted, otherwise the app's cache directory.
     */
    private static String getExternalPath() {
        String cachePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            cachePath = TelinkMeshApplication.getInstance().getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }

    public static String uploadLogs(Context mContext) {
        String response = null;
        // The archive lives in the app's private data directory and is deleted at the end of this
        // method.
        String crashPath = "/data/data/" + mContext.getPackageName() + "/log.rar";
        LogUtil.i(TAG,"uploadLogs crashPath:  "+crashPath);
        String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/tvlog/"+mContext.getPackageName()+"/mesh.log";
        String logTarPath = "/data/data/" + mContext.getPackageName()+"/files/";
        // The log is copied into the files directory first so that the zip step, which archives
        // that whole directory, includes it.
        LocalFileCRUDUtils.copySingleFile(logFilePath,logTarPath);
        boolean isZip = LocalFileZipUtils.zipFile(crashPath, logTarPath);//压缩
        LogUtil.i(TAG,"uploadLogs zipFile:  "+isZip);
        // If zipping fails nothing is sent and null is returned. If the upload fails, uploadFile
        // returns an empty string, so callers can tell the two cases apart.
        if (isZip) {
            MultipartFile mFile = getMultipartFile(new File(crashPath));
            Map<String, String> headerParams = new HashMap<>();
            Map<String, String> otherParams = new HashMap<>();
            // Sent as form field "file" with no extra headers or text fields.
            response = uploadFile("http://dev.lodging-api.example/api/v2/uploadLogs", mFile, "file", headerParams, otherParams);
        }
        LogUtil.i(TAG,"uploadLogs response:  "+response);
        LocalFileCRUDUtils.deleteFile(crashPath);
        return response;
    }

    /**
     * 将File转换为MultipartFile
     *
     * @param file
     * @return
     */
    public static MultipartFile getMultipartFile(File file) {
        DiskFileItemFactory factory = new DiskFileItemFactory();
        // The item is a form field named "hotel.ser" that carries the file's own name. The factory
        // keeps small content in memory and writes larger content to a temporary file.
        FileItem item = factory.createItem("hotel.ser", "application/octet-stream", true, file.getName());

        // Both streams close before the wrapper is built, so the item's content is complete when
        // CommonsMultipartFile reads it. Any read or write error is rethrown as
        // IllegalArgumentException.
        try (InputStream input = new FileInputStream(file);
             OutputStream os = item.getOutputStream()) {
            IOUtils.copy(input, os);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid file: " + e, e);
        }

        return new CommonsMultipartFile(item);

    }

    /**
     * 文件上传（可带参数）--MultipartFile file
     *
     * @param url           上传地址
     * @param mFile         上传的文件
     * @param fileParamName 文件参数名
     * @param requestHeader 自定义header参数
     * @param requestParam  其它参数
     * @return 响应内容
     */
    public static String uploadFile(String url, MultipartFile mFile, String fileParamName, Map<String, String> requestHeader, Map<String, String> requestParam) {
        // A new client is made for each call and closed in finally.
        CloseableHttpClient httpClient = HttpClients.createDefault();
        String responseString = "";
        InputStream inputStream = null;
        String mFileName = null;
        HttpPost httppost;
        try {
            mFileName = mFile.getOriginalFilename();
            httppost = new HttpPost(url);
            //设置自定义header参数
            for (Map.Entry<String, String> entry : requestHeader.entrySet()) {
                httppost.addHeader(entry.getKey(), entry.getValue());
            }

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // UTF-8 with browser-compatible mode lets file names and text values carry non-ASCII
            // characters in the part headers.
            builder.setCharset(Charset.forName("utf-8"));
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            //文件
            inputStream = mFile.getInputStream();
            // The file part is streamed from mFile under its original file name as an octet
            // stream.
            builder.addBinaryBody(fileParamName, inputStream, ContentType.APPLICATION_OCTET_STREAM, mFileName);
            //字符串参数
            Iterator iterator = requestParam.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                builder.addTextBody((String) entry.getKey(), (String) entry.getValue());
            }

            HttpEntity entity = builder.build();
            httppost.setEntity(entity);

            // The status code is not checked, so any returned body passes through. With no
            // response entity, or on any exception (printed, not thrown), the empty string set
            // above is returned.
            HttpResponse response = httpClient.execute(httppost);// 执行提交
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                // 将响应内容转换为字符串
                responseString = EntityUtils.toString(responseEntity, Charset.forName("UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseString;
    }
}
