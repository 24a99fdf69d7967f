/*
 * Presents a screen of twenty-one buttons, each of which sends one fixed air-conditioner command
 * through AppUtil.sendCode. onCreate loads the layout, sets the heading, turns on the back arrow
 * and then registers this activity as the one click listener for every button. onClick maps the
 * clicked view id to a MessageModel constant and hands it on. No state is kept between clicks, so
 * each press makes one sendCode call, and the order of presses is left to the user.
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
 * 空调操作
 */
public class AirConditioningOperationActivity extends Activity implements View.OnClickListener {

    /**
     * setContentView must run before setTitle, enableBackNav and initView, because all three look
     * up views with findViewById, which returns null until the layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_operation);
        setTitle("空调操作");
        enableBackNav(true);
        initView();
    }

    /**
     * Registers the activity itself for all twenty-one buttons. A button left out here stays inert
     * even if onClick has a case for it, so a new case in onClick needs a matching line here.
     */
    private void initView() {
        findViewById(R.id.btn_curtain_open).setOnClickListener(this);
        findViewById(R.id.btn_curtain_close).setOnClickListener(this);
        findViewById(R.id.btn_window_screen_open).setOnClickListener(this);
        findViewById(R.id.btn_window_screen_close).setOnClickListener(this);
        findViewById(R.id.btn_curtain_2_open).setOnClickListener(this);
        findViewById(R.id.btn_curtain_2_close).setOnClickListener(this);
        findViewById(R.id.btn_window_screen_2_open).setOnClickListener(this);
        findViewById(R.id.btn_window_screen_2_close).setOnClickListener(this);
        findViewById(R.id.btn_steering_switching).setOnClickListener(this);
        findViewById(R.id.btn_exit_the_network).setOnClickListener(this);
        findViewById(R.id.btn_motor_reset).setOnClickListener(this);
        findViewById(R.id.btn_quick_settings).setOnClickListener(this);
        findViewById(R.id.btn_medium_speed_settings).setOnClickListener(this);
        findViewById(R.id.btn_slow_settings).setOnClickListener(this);
        findViewById(R.id.btn_window_screen_curtains_switching).setOnClickListener(this);
        findViewById(R.id.btn_window_screen_curtains_switching_2).setOnClickListener(this);
        findViewById(R.id.btn_number_27).setOnClickListener(this);
        findViewById(R.id.btn_number_28).setOnClickListener(this);
        findViewById(R.id.btn_heat).setOnClickListener(this);
        findViewById(R.id.btn_cold).setOnClickListener(this);
        findViewById(R.id.btn_ventilate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view id alone picks the command. The layout ids carry curtain, window-screen and
        // motor names, but what is sent is decided only by the MessageModel constant in each case.
        // The default branch is written first, but switch matching does not depend on case order,
        // so an unlisted id still falls to it and sends nothing.
        switch (v.getId()) {
            default:
                break;
            case R.id.btn_curtain_open:
                // The activity is passed as the context, and the code string comes straight from
                // the MessageModel constant.
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_OPEN);
                break;
            case R.id.btn_curtain_close:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_CLOSE);
                break;
            case R.id.btn_window_screen_open:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_QUICK_SPEED);
                break;
            case R.id.btn_window_screen_close:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_MEDIUM_SPEED);
                break;
            case R.id.btn_curtain_2_open:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_SLOW_SPEED);
                break;
            case R.id.btn_curtain_2_close:
                // The numbered constants, from 16 through 28, are sent the same way as the named
                // ones; this screen does nothing else with them.
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_16);
                break;
            case R.id.btn_window_screen_2_open:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_17);
                break;
            case R.id.btn_window_screen_2_close:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_18);
                break;
            case R.id.btn_steering_switching:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_19);
                break;
            case R.id.btn_exit_the_network:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_20);
                break;
            case R.id.btn_motor_reset:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_21);
                break;
            case R.id.btn_quick_settings:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_22);
                break;
            case R.id.btn_medium_speed_settings:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_23);
                break;
            case R.id.btn_slow_settings:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_24);
                break;
            case R.id.btn_window_screen_curtains_switching:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_25);
                break;
            case R.id.btn_window_screen_curtains_switching_2:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_26);
                break;
            case R.id.btn_number_27:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_27);
                break;
            case R.id.btn_number_28:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_28);
                break;
            case R.id.btn_heat:
                // The last three cases send the heat, cold and ventilate constants. As with every
                // other case, any value returned by sendCode is ignored.
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_HEAT);
                break;
            case R.id.btn_cold:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_COLD);
                break;
            case R.id.btn_ventilate:
                AppUtil.sendCode(this,MessageModel.MSG_AIR_CONDITION_VENTILATE);
                break;
        }
    }

    /**
     * Overloads Activity.setTitle(CharSequence) rather than overriding it. A String argument
     * selects this version, which writes into the layout's tv_title view instead of the window
     * title, and does nothing if the layout has no such view.
     */
    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * With true, shows a left arrow whose click finishes this activity and returns to the previous
     * screen. With false, it only clears the icon.
     */
    protected void enableBackNav(boolean enable) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        if (enable) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AirConditioningOperationActivity.this.finish();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * These lifecycle overrides only delegate to the superclass. The screen holds no resources, so
     * nothing has to be released on pause, stop or destroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
