/*
 * Splits the data field into comma-separated key:value pairs and picks out the user and pwd
 * values; it returns null, so no reply is sent.
 */
package com.solrozo.iHotel.tv.act;

import com.solrozo.iHotel.tv.IAction;
import com.solrozo.iHotel.tv.IMsgListener;
import com.solrozo.iHotel.tv.context.JsonContext;

import org.apache.commons.lang.StringUtils;

/**
 * 服务端下发
 *
 */
@Deprecated
public class SenduserAct implements IAction {

    @Override
    public String doAction(JsonContext ji, IMsgListener listener) {
        String data = ji.get("data");
        if (data != null) {
            String[] arr = StringUtils.split(data,",");
            for (String s : arr) {
                // Each pair splits on the colon, e.g. "user:abc" gives ["user", "abc"].
                String[] val = StringUtils.split(s,":");
                if (val[0].equals("user")) {
                	@SuppressWarnings("unused")
                    String user = val[1];
                } else if (val[0].equals("pwd")) {
                	@SuppressWarnings("unused")
                    String pwd = val[1];
                }
            }
        }
        return null;
    }

}
