/*
 * Sends a second kind of heartbeat every ten minutes until TvClient.isFinish is set. One context
 * is reused, and its fields other than temp stay fixed.
 */
package com.solrozo.iHotel.tv.test;

import com.solrozo.iHotel.tv.TvClient;
import com.solrozo.iHotel.tv.context.JsonContext;

public class Heart2Thread implements Runnable {
	private String sn;

	public Heart2Thread(String sn) {
		this.sn = sn;
	}

	@Override
	public void run() {
		JsonContext jsonContext = new JsonContext("{}");
		jsonContext.setAttr("act", "heart2");
		jsonContext.setAttr("from", "tv");
		jsonContext.setAttr("tid", sn);
		jsonContext.setAttr("temp", TvClient.temperature + "");
		jsonContext.setAttr("card", "00;00000000;00,000000");
		jsonContext.setAttr("dnd", "00,000000");
		jsonContext.setAttr("cun", "00,000000");
		jsonContext.setAttr("dms", "00,000000");
		jsonContext.setAttr("sos", "00,000000");
		jsonContext.setAttr("V", "1.0.0");

		try {
			while (!TvClient.isFinish) {
				// The first message goes out only after the initial 600000 ms sleep. temp is
				// refreshed just before each send, and an interrupt ends the loop.
				Thread.sleep(1000 * 10 * 60L);
				jsonContext.setAttr("temp", TvClient.temperature + "");
				TvClient.sendStr(jsonContext.toJson());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
