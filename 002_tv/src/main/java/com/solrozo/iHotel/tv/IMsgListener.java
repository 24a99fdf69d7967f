/*
 * Callbacks the client uses to report startup, unmapped message bytes, errors and issued access
 * tokens.
 */
package com.solrozo.iHotel.tv;

public interface IMsgListener {
    public void onStartupComplete();
    public void onMessage(byte[] bytes);
    public void onError(String msg);
    public void onSendAuth(String token);
    public void onLog(String msg);
}
