/*
 * Stores a token pushed by the server in the TokenContext shared through HeartThread, then hands
 * the access token to the listener; it returns null, so no reply is sent.
 */
package com.solrozo.iHotel.tv.act;

import com.solrozo.iHotel.tv.IAction;
import com.solrozo.iHotel.tv.IMsgListener;
import com.solrozo.iHotel.tv.context.JsonContext;
import com.solrozo.iHotel.tv.context.TokenContext;
import com.solrozo.iHotel.tv.test.HeartThread;
import com.solrozo.iHotel.tv.utils.LoggerUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 服务端下发
 *
 */
public class SendAuthAct implements IAction {

    @Override
    public String doAction(JsonContext ji, IMsgListener listener) {
        String data = ji.get("data");
        if (data != null) {

            // The context is created on the first token and reused afterwards.
            if (HeartThread.tokenContext == null) {
                HeartThread.tokenContext = new TokenContext();
            }

            // data is "access,refresh,expires", e.g. "a,b,3600" sets all three fields, while "a"
            // or "a,b" sets only the access token.
            String[] arr = StringUtils.split(data,",");
            HeartThread.tokenContext.setAccessToken(arr[0]);
            // Creation time is stored in epoch seconds.
            HeartThread.tokenContext.setCreateTime((int)(System.currentTimeMillis()/1000));
            if (arr.length > 2) {
                HeartThread.tokenContext.setRefreshToken(arr[1]);
                HeartThread.tokenContext.setExpiresIn(NumberUtils.toInt(arr[2]));
            }
            LoggerUtils.info("AccessToken:*** RefreshToken:*** ExpiresIn:" + HeartThread.tokenContext.getExpiresIn());
            listener.onSendAuth(HeartThread.tokenContext.getAccessToken());
        }
        return null;
    }

}
