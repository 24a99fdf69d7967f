/*
 * Rewrites addresses using a JSON mapping file on external storage: an input containing a mapped
 * domain is returned with that domain replaced by the mapped ip:port.
 */
package com.valvilin.tool.util;

import android.text.TextUtils;

import com.smart.localfile.LocalFileCRUDUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {

    /**
     * 域名 -> IP + 端口
     */
    public static String[] GetDomainMapping(String[] pAgoList) {
        // Returns null only for input that CommonUtil.isEmpty rejects; a missing or empty mapping
        // file gives an empty array instead.
        if (CommonUtil.isEmpty(pAgoList)) {
            return null;
        }

        List<String> rtnList = new ArrayList<>();

        /*
         * 返回数据格式
         * [{"domain":"svc.example","port":"8080","ip":"203.0.113.10"},
         */
        String value = LocalFileCRUDUtils.readFile("mnt/sdcard/mapping.txt");
        // 有数据才遍历
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONArray ja = new JSONArray(value);
                for (int i = 0, len = ja.length(); i < len; i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    String domain = jo.getString("domain");
                    String port = jo.getString("port");
                    String ip = jo.getString("ip");
                    if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(port) || TextUtils.isEmpty(ip)) {
                        continue;
                    }
                    // Each entry rewrites only the first input that contains its domain. An input
                    // matched by two entries appears twice.
                    for (int k = 0; k < pAgoList.length; k++) {
                        // 找到才更换, 直接跳出
                        if (pAgoList[k].contains(domain)) {
                            rtnList.add(pAgoList[k].replace(domain, ip + ":" + port));
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed entry or a missing key ends the whole loop, and the entries already
                // rewritten are still returned.
                e.printStackTrace();
            }
        }
        return rtnList.toArray(new String[0]);
    }
}
