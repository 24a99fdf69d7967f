/*
 * Declares a single callback that code calls to ask the UI to refresh.
 */
package com.telink.ble.mesh.biz;

public interface CheckBackInterface {
    public void onFlushUi();
}
