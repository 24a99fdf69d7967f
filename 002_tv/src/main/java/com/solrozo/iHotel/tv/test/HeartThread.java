/*
 * Sends a heartbeat with the current temperature once a minute until TvClient.isFinish is set. On
 * the same tick it asks for a new token when the shared tokenContext is near expiry.
 */
package com.solrozo.iHotel.tv.test;

import com.solrozo.iHotel.tv.TvClient;
import com.solrozo.iHotel.tv.context.JsonContext;
import com.solrozo.iHotel.tv.context.TokenContext;
import com.solrozo.iHotel.tv.utils.LoggerUtils;

public class HeartThread implements Runnable {
	private String sn;
	/**
	 * Static and shared by all instances; while it is null, no token refresh is sent.
	 */
	public static TokenContext tokenContext;

	public HeartThread(String sn) {
		this.sn = sn;
	}

	@Override
	public void run() {
		try {
			while (!TvClient.isFinish) {
				JsonContext jsonContext = new JsonContext("{}");
				jsonContext.setAttr("act", "heart");
				jsonContext.setAttr("from", "tv");
				jsonContext.setAttr("tid", sn);
				jsonContext.setAttr("temp", TvClient.temperature + "");
				jsonContext.setAttr("V", "1.0.0");

				TvClient.sendStr(jsonContext.toJson());

				// Expiry is createTime plus expiresIn, in seconds. With 1000 and 7200 the refresh
				// fires once the current time passes 8140, and it repeats each minute while the
				// same tokenContext remains.
				if (tokenContext != null && (tokenContext.getCreateTime() + tokenContext.getExpiresIn()) < ((int) (System.currentTimeMillis() / 1000)) + 60) {
					// 在过期前1分钟前更新
					JsonContext context = new JsonContext("{}");
					context.setAttr("act", "getAuth");
					context.setAttr("from", "tv");
					context.setAttr("tid", sn);
					context.setAttr("data", tokenContext.getRefreshToken());

					String json = context.toJson();
					LoggerUtils.info("发送更新token指令");
					TvClient.sendStr(json);
				}

				Thread.sleep(1000 * 60L);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
