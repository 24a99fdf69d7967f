/*
 * Gives download code a new legacy Apache HttpClient on each call, configured only with connection
 * and socket timeouts.
 */
package com.valvilin.download.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载用的http客户端
 */
public class HttpUtil {

	// 连接、读取超时(毫秒)
	private static final int TIMEOUT = 10 * 1000;

	private HttpUtil() {
	}

	/**
	 * 每次返回一个新的DefaultHttpClient，连接和读取超时为10秒。
	 * (不用HttpClients.createDefault()：系统里旧版的org.apache.http.conn.ssl类会使其初始化失败)
	 */
	public static HttpClient getDefualtHttpClient() {
		HttpParams params = new BasicHttpParams();
		// The connection timeout bounds setting up the connection; the socket timeout bounds each
		// wait for data, not the whole download.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}
}
