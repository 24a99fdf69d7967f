/*
 * Sends window-screen motor commands, one MessageModel constant per button, mirroring the curtain
 * activity with its own set of constants. onCreate inflates the layout, then sets the title, the
 * back arrow and this activity as click listener on all ten buttons. onClick maps each view ID to
 * its constant and calls AppUtil.sendCode with this activity. No state survives a tap, and unknown
 * IDs are ignored.
 */
package com.telink.ble.mesh.ui.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.model.MessageModel;
import com.telink.ble.mesh.utils.AppUtil;

/**
 * 窗纱操作：窗纱开、停、关，转向、复位、速度设置，窗帘切换与强制退网
 * 每个按钮经 AppUtil.sendCode 发送 MessageModel 中的一条固定指令。
 */
public class WindowScreenActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the title, back arrow and listeners are all found in this layout, so
        // they come after setContentView.
        setContentView(R.layout.activity_window_screen);
        setTitle("窗纱操作");
        enableBackNav();
        initView();
    }

    /**
     * There are no null checks, so every ID must exist in activity_window_screen. Ten buttons are
     * wired here, and ten cases handle them in onClick.
     */
    private void initView() {
        findViewById(R.id.btn_window_screening_open).setOnClickListener(this);
        findViewById(R.id.btn_window_screening_stop).setOnClickListener(this);
        findViewById(R.id.btn_window_screening_closed).setOnClickListener(this);
        findViewById(R.id.btn_window_screening_steering_switching).setOnClickListener(this);
        findViewById(R.id.btn_window_screening_motor_reset).setOnClickListener(this);
        findViewById(R.id.btn_window_screening_slow_setting).setOnClickListener(this);
        findViewById(R.id.btn_window_screening_medium_speed_setting).setOnClickListener(this);
        findViewById(R.id.btn_window_screening_quick_settings).setOnClickListener(this);
        findViewById(R.id.btn_window_screening_curtain_switching).setOnClickListener(this);
        findViewById(R.id.btn_window_screening_exit_the_network).setOnClickListener(this);
    }

    /**
     * As a String overload, it catches onCreate's string literal ahead of
     * Activity.setTitle(CharSequence). The text goes to tv_title, or nowhere if the layout lacks
     * that view.
     */
    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    private void enableBackNav() {
        // Assumes title_bar exists; the navigation arrow only calls finish on this activity.
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowScreenActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // R.id values are constants in this app's R class, which is what lets them serve as case
        // labels; each case sends once and breaks.
        switch (v.getId()) {
            case R.id.btn_window_screening_open:
                //窗纱开
                AppUtil.sendCode(this, MessageModel.MSG_WINDOW_SCREENING_OPEN);
                break;
            case R.id.btn_window_screening_stop:
                //窗纱停
                AppUtil.sendCode(this, MessageModel.MSG_WINDOW_SCREENING_STOP);
                break;
            case R.id.btn_window_screening_closed:
                //窗纱关
                AppUtil.sendCode(this, MessageModel.MSG_WINDOW_SCREENING_CLOSED);
                break;
            case R.id.btn_window_screening_steering_switching:
                //窗纱转向切换
                AppUtil.sendCode(this, MessageModel.MSG_WINDOW_SCREENING_STEERING_SWITCHING);
                break;
            case R.id.btn_window_screening_motor_reset:
                //窗纱电机复位
                AppUtil.sendCode(this, MessageModel.MSG_WINDOW_SCREENING_MOTOR_RESET);
                break;
            case R.id.btn_window_screening_slow_setting:
                //窗纱慢速设置
                AppUtil.sendCode(this, MessageModel.MSG_WINDOW_SCREENING_SLOW_SETTING);
                break;
            case R.id.btn_window_screening_medium_speed_setting:
                //窗纱中速设置
                AppUtil.sendCode(this, MessageModel.MSG_WINDOW_SCREENING_MEDIUM_SPEED_SETTING);
                break;
            case R.id.btn_window_screening_quick_settings:
                //窗纱快速设置
                AppUtil.sendCode(this, MessageModel.MSG_WINDOW_SCREENING_QUICK_SETTINGS);
                break;
            // Sends MSG_WINDOW_SCREENING_CURTAIN_SWITCHING, a different constant from the
            // MSG_CURTAINS_SCREEN_SWITCHING sent by the curtain activity.
            case R.id.btn_window_screening_curtain_switching:
                //窗纱上下关切换
                AppUtil.sendCode(this, MessageModel.MSG_WINDOW_SCREENING_CURTAIN_SWITCHING);
                break;
            // The exit-network command here is its own constant; the curtain and other-operation
            // activities each send a different one.
            case R.id.btn_window_screening_exit_the_network:
                //窗纱强制退网
                AppUtil.sendCode(this, MessageModel.MSG_WINDOW_SCREENING_EXIT_THE_NETWORK);
                break;
        }
    }
}
