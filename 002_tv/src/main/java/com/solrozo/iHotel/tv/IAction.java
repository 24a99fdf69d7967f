/*
 * Handles one command pushed by the server and returns the reply text, or null for no reply.
 */
package com.solrozo.iHotel.tv;

import com.solrozo.iHotel.tv.context.JsonContext;

/**
 * 服务端下发命令行为
 *
 */
public interface IAction {
    public String doAction(JsonContext ji, IMsgListener listener);
}
