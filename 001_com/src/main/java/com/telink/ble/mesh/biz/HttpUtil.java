/*
 * Performs blocking HTTP calls over java.net connections: a GET that returns the body as text, a
 * form-encoded POST against a switchable base address, and a download written straight to a file.
 * Each public call makes up to three attempts while the result is empty (or the download failed),
 * sleeping 500 ms after every attempt, including a successful one. Authenticated POSTs read the
 * bearer token from InterfaceBiz.token at call time, so it must be set before such calls. Every
 * call blocks its thread, and Android rejects network access on the main thread.
 */
package com.telink.ble.mesh.biz;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CommonUtil;
import com.smart.util.Utils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class HttpUtil {

    private final static String PREFIX = "--";
    private static final String CONTENT_TYPE = "multipart/form-data";

    public static String url_jl_release = "https://cloud.vendor-one.example";
    public static String url_hw_release = "http://iot.vendor-two.example";
    public static String url_dev = "http://dev.vendor-one.example";

    /**
     * Base prefix that sendPost puts in front of each relative path; assigning another of the
     * three constants switches the server for all later posts.
     */
    public static String url = url_hw_release;

    /**
     * 边界标识 随机生成
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();

    /**
     * Returns the GET response body, or null if all three attempts failed or returned an empty
     * body. The condition count++ < 3 passes for count 0, 1 and 2, so at most three attempts run;
     * an attempt that throws leaves returnstr null, which triggers the next one.
     */
    public static String sendGetRequest(String requestUrl) {
        InputStreamReader in = null;
        int count = 0;
        StringBuffer sb = new StringBuffer();
        String returnstr = null;
        while (TextUtils.isEmpty(returnstr) && count++ < 3) {
            BufferedReader br = null;
            // Clears text left by an earlier attempt that failed partway, so a retry starts from
            // an empty buffer.
            sb.setLength(0);
            try {
                URL url = new URL(requestUrl);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setAllowUserInteraction(false);
                in = new InputStreamReader(url.openStream());
                br = new BufferedReader(in);
                String s;
                // readLine drops line terminators, so a multi-line body comes back joined with no
                // separator.
                while ((s = br.readLine()) != null)
                    sb.append(s);
                returnstr = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Utils.close(in);
                Utils.close(br);
            }
            // Runs after every attempt, so even a first-try success costs 500 ms before returning.
            SystemClock.sleep(500);
        }
        return returnstr;
    }

    /**
     * Posts params as an application/x-www-form-urlencoded body to the full url and returns the
     * response text with its lines joined. Returns null only when a token is required and
     * InterfaceBiz.token is empty. Any other failure returns whatever was read, often an empty
     * string, which sendPost treats as a reason to retry.
     */
    private static String sendPostByFullurl(String url, Map<String, String> params, boolean needtoken) {
        LogUtil.i("MeshDemo", "urlPath:  " + url);
        BufferedReader reader = null;
        OutputStreamWriter out = null;
        StringBuffer sbParams = new StringBuffer();
        StringBuffer sbResult = new StringBuffer();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                Log.i("MeshDemo", "key:  " + e.getKey() + "; valule：  " + e.getValue());
                // Only values are percent-encoded; keys are written as given. Each pair gets a
                // trailing '&' in the map's iteration order, e.g. a=1 and b="x y" give
                // a=1&b=x%20y&.
                sbParams.append(e.getKey()).append("=").append(Uri.encode(e.getValue()));
                sbParams.append("&");
            }
        }
        try {
            URL localURL = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) localURL.openConnection();
            LogUtil.i("MeshDemo", "needtoken:  " + needtoken);
            if (needtoken) {
                // Without a token the method returns before any body is written.
                if (CommonUtil.isEmpty(InterfaceBiz.token)) {
                    return null;
                }
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + InterfaceBiz.token);
            }
            httpURLConnection.setRequestProperty("accept", "*/*");
            httpURLConnection.setRequestProperty("connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            out = new OutputStreamWriter(httpURLConnection.getOutputStream(), "utf-8");
            if (sbParams.length() > 0) {
                // Cuts the last '&' added by the loop, so the example above is sent as
                // a=1&b=x%20y.
                out.write(sbParams.substring(0, sbParams.length() - 1));
                out.flush();
            }
            // HttpURLConnection throws here for 4xx and 5xx statuses, so those end in the catch
            // below and the response code is never logged.
            InputStream inputStream = httpURLConnection.getInputStream();
            int responseCode = httpURLConnection.getResponseCode();
            LogUtil.i("MeshDemo", "responseCode:  " + responseCode);
            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));
                String temp;
                while ((temp = reader.readLine()) != null) {
                    sbResult.append(temp);
                }
            }
        } catch (Exception e) {
            // whatever was read before the failure is still returned
            LogUtil.i("MeshDemo", "exception:  " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sbResult.toString();
    }

    /**
     * Joins the base url and urlPath, then calls sendPostByFullurl up to three times while the
     * result is null or empty. If the token is missing, every attempt returns null at once, so the
     * call takes about 1.5 s of sleeps and then returns null.
     */
    public static String sendPost(String urlPath, Map<String, String> params, boolean needToken) {
        int count = 0;
        String returnstr = null;
        urlPath = url + urlPath;
        while (TextUtils.isEmpty(returnstr) && count++ < 3) {
            returnstr = sendPostByFullurl(urlPath, params, needToken);
            SystemClock.sleep(500);
        }
        return returnstr;
    }

    /**
     * Downloads urlPath with a plain GET into the file at path and returns true once a full copy
     * has been written. Up to three attempts run. Each attempt reopens path with FileOutputStream,
     * which truncates the file, so a partial file from a failed attempt is overwritten.
     */
    public static boolean sendPostGetObject(String urlPath, String path) {
        FileOutputStream fileOutputStream = null;
        ObjectInputStream objectInputStream = null;
        boolean flag = false;
        BufferedReader reader = null;
        boolean flag1 = false;
        InputStream inputStream = null;
        int count = 0;
        while (!flag && count++ < 3) {
            try {
                URL localURL = new URL(urlPath);
                HttpURLConnection connection = (HttpURLConnection) localURL.openConnection();
                inputStream = connection.getInputStream();
                int responseCode = connection.getResponseCode();
                LogUtil.i("MeshDemo", "responseCode:  " + responseCode);
                // Copies the body in 10240-byte chunks until read returns -1 at the end of the
                // stream.
                byte[] bt = new byte[10240];
                int size = 0;
                fileOutputStream = new FileOutputStream(path);
                if (inputStream != null) {
                    while ((size = inputStream.read(bt)) > 0) {
                        fileOutputStream.write(bt, 0, size);
                    }
                    fileOutputStream.flush();
                    // Set only after the whole body is copied and flushed; an exception during the
                    // copy leaves it false through the catch, and the loop tries again.
                    flag = true;
                }
            } catch (Exception e) {
                flag = false;
                LogUtil.i("MeshDemo", "exception:  " + e);
            } finally {
                Utils.close(inputStream);
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (flag1) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Turns params into a JSON object string, e.g. a=1 gives {"a":"1"}. Returns null for null or
     * empty params, or when a put fails.
     */
    private static String initParam(Map<String, String> params) {
        String recodeStr = null;
        if (params != null && params.size() > 0) {
            JSONObject data = new JSONObject();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    data.put(entry.getKey(), entry.getValue());
                }
                recodeStr = data.toString();
                return recodeStr;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return recodeStr;
    }
}
