/*
 * Callback interface whose one method receives a 24-hour-format flag.
 */
package com.smart.interfaces;

public interface SetTimeCallback {
    void setTimeCallback(boolean is24HourFormat);
}
