/*
 * Posts a signed form request through a shared OkHttp client. getPostContent adds the app id to
 * the caller's parameters, signs them and adds the sign. It then form-encodes everything and
 * returns the response body as text.
 */
package com.solrozo.iHotel.tv.utils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class HttpUtils {
	private static final MediaType JSON = MediaType.parse("application/json");
	private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
	private static final String appId = "YOUR_APP_ID";
	private static final String appSecret = "YOUR_APP_SECRET";

	private static final int writeTimeout = 30;
	private static final int readTimeout = 30;
	private static final int connTimeout = 30;

	/**
	 * One client with 30-second connect, read and write timeouts serves every call.
	 */
	private static OkHttpClient client = getHttpClient();

	private static OkHttpClient getHttpClient() {
		OkHttpClient client = new OkHttpClient();

		client.setConnectTimeout(connTimeout, TimeUnit.SECONDS);
		client.setReadTimeout(readTimeout, TimeUnit.SECONDS);
		client.setWriteTimeout(writeTimeout, TimeUnit.SECONDS);

		return client;
	}

	public static String getPostContent(String url, Map<String, String> otherParams) throws IOException {
		// The caller's map is modified: appId here, and sign later.
		otherParams.put("appId", appId);

		List<String> signStr = new ArrayList<>();
		List<String> keys = new ArrayList<>(otherParams.keySet());
		// The signed text lists parameters in sorted key order and ends with the secret. Keys b
		// and a give "a=…&appId=…&b=…&clientSecret=…", which is MD5-hashed and upper-cased.
		Collections.sort(keys);

		for (String key : keys) {
			signStr.add(key + "=" + otherParams.get(key));
		}

		signStr.add("clientSecret=" + appSecret);

		String text = Helper.join(signStr, "&");
		String md5 = Helper.parseStrToMd5L32(text).toUpperCase();

		otherParams.put("sign", md5);

		List<String> list = new ArrayList<>();
		// The form body follows the map's own iteration order; only the signed text depends on
		// sorting.
		for (Map.Entry<String, String> e : otherParams.entrySet()) {
			list.add(URLEncoder.encode(e.getKey(), "UTF-8") + "=" + URLEncoder.encode(e.getValue(), "UTF-8"));
		}

		String form = StringUtils.join(list, "&");

		RequestBody body = RequestBody.create(FORM, form);
		Request request = new Request.Builder().url(url).post(body).build();
		Response response = client.newCall(request).execute();
		// A non-success status closes the body and throws IOException, so the caller never
		// receives an error body.
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException("status error");
		}
		return response.body().string();
	}
}
