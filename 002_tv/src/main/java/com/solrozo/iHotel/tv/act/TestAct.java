/*
 * Echoes the received message back with act set to normal and from set to tv, so TvClient writes
 * it as the reply.
 */
package com.solrozo.iHotel.tv.act;

import com.solrozo.iHotel.tv.IAction;
import com.solrozo.iHotel.tv.IMsgListener;
import com.solrozo.iHotel.tv.context.JsonContext;

/**
 * 测试数据
 */
public class TestAct implements IAction {

    @Override
    public String doAction(JsonContext ji, IMsgListener listener) {
        ji.setAttr("act", "normal");
        ji.setAttr("from", "tv");
        return ji.toJson();
    }
}
