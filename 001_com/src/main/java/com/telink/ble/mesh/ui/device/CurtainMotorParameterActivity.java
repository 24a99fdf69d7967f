/*
 * Shows a screen of sixteen buttons, each of which sends one fixed forced-control code from
 * MessageModel through AppUtil.sendCode. onCreate inflates the layout before setting the heading,
 * the back arrow and the listeners, and every button shares this activity as its listener. onClick
 * turns the clicked view id into the code to send, and nothing is stored between presses.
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

public class CurtainMotorParameterActivity extends Activity implements View.OnClickListener {

    /**
     * The layout must be inflated first, since setTitle, enableBackNav and initView all depend on
     * findViewById finding views from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strong_cutting_operation);
        setTitle("窗帘电机参数强切");
        enableBackNav(true);
        initView();
    }

    /**
     * Sixteen buttons share this listener. A button with a case in onClick but no line here never
     * fires, so the two lists must be kept in step.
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
    }

    @Override
    public void onClick(View v) {
        // What goes out depends only on the MessageModel constant in each case, not on the curtain
        // and window-screen names the layout ids carry. The default branch comes first, but an
        // unmatched id still reaches it and sends nothing.
        switch (v.getId()) {
            default:
                break;
            case R.id.btn_curtain_open:
                // The first ten cases send the numbered strong-cutting constants, 150 through 159,
                // one per button, in the order the buttons are registered.
                AppUtil.sendCode(this, MessageModel.MSG_STRONG_CUTTING_CURTAIN_150);
                break;
            case R.id.btn_curtain_close:
                AppUtil.sendCode(this, MessageModel.MSG_STRONG_CUTTING_CURTAIN_151);
                break;
            case R.id.btn_window_screen_open:
                AppUtil.sendCode(this, MessageModel.MSG_STRONG_CUTTING_CURTAIN_ASSISTANT_152);
                break;
            case R.id.btn_window_screen_close:
                AppUtil.sendCode(this, MessageModel.MSG_STRONG_CUTTING_WINDOW_SCREENING_ASSISTANT_153);
                break;
            case R.id.btn_curtain_2_open:
                AppUtil.sendCode(this, MessageModel.MSG_STRONG_CUTTING_CURTAIN_154);
                break;
            case R.id.btn_curtain_2_close:
                AppUtil.sendCode(this, MessageModel.MSG_STRONG_CUTTING_CURTAIN_155);
                break;
            case R.id.btn_window_screen_2_open:
                AppUtil.sendCode(this, MessageModel.MSG_STRONG_CUTTING_CURTAIN_156);
                break;
            case R.id.btn_window_screen_2_close:
                AppUtil.sendCode(this, MessageModel.MSG_STRONG_CUTTING_WINDOW_SCREENING_157);
                break;
            case R.id.btn_steering_switching:
                AppUtil.sendCode(this, MessageModel.MSG_STRONG_CUTTING_WINDOW_SCREENING_158);
                break;
            case R.id.btn_exit_the_network:
                AppUtil.sendCode(this, MessageModel.MSG_STRONG_CUTTING_WINDOW_SCREENING_159);
                break;
            case R.id.btn_motor_reset:
                // The remaining six cases send the named constants for clearing configuration,
                // switching steering, forward and reverse rotation, stopping, and leaving the
                // network.
                AppUtil.sendCode(this, MessageModel.MSG_CLEAR_CONFIGURATION);
                break;
            case R.id.btn_quick_settings:
                AppUtil.sendCode(this, MessageModel.MSG_FORCED_SWITCHING_OF_STEERING);
                break;
            case R.id.btn_medium_speed_settings:
                AppUtil.sendCode(this, MessageModel.MSG_FORCED_FORWARD_ROTATION);
                break;
            case R.id.btn_slow_settings:
                AppUtil.sendCode(this, MessageModel.MSG_FORCED_REVERSAL_ROTATION);
                break;
            case R.id.btn_window_screen_curtains_switching:
                AppUtil.sendCode(this, MessageModel.MSG_FORCED_STOP);
                break;
            case R.id.btn_window_screen_curtains_switching_2:
                AppUtil.sendCode(this, MessageModel.MSG_FORCE_NETWORK_EXIT);
                break;
        }
    }

    /**
     * Sets the text of the layout's tv_title view rather than the window title. Nothing happens if
     * the view is missing.
     */
    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * A true argument installs an arrow that finishes the activity; a false one removes the icon.
     */
    protected void enableBackNav(boolean enable) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        if (enable) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CurtainMotorParameterActivity.this.finish();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Each lifecycle override only calls super. The screen owns nothing that needs work on these
     * transitions.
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
