package com.telink.ble.mesh.ui;

import android.app.Activity;

/**
 * RoomInfoActivity 只构造指向本页的 Intent，从不启动它
 */
public class MainActivity extends Activity {
}
