/*
 * Acknowledgement action that does nothing and returns null, so TvClient sends no reply.
 */
package com.solrozo.iHotel.tv.act;

import com.solrozo.iHotel.tv.IAction;
import com.solrozo.iHotel.tv.IMsgListener;
import com.solrozo.iHotel.tv.context.JsonContext;

/**
 * 命令行为
 *
 */
public class IsokAct implements IAction {

    @Override
    public String doAction(JsonContext ji, IMsgListener listener) {
        return null;
    }

}
