/*
 * Holds a server reply: message, success flag (default false), result code (default 200) and
 * payload.
 */
package com.telink.ble.mesh.ui.qrcode;

import java.io.Serializable;

//服务器返回的数据 实体对象
public class HttpResponse implements Serializable {
    public String msg;
    public boolean isSuccess = false;
    public int resultCode = 200;
    public Object data = null;
}
