/*
 * Gives twelve curtain-control buttons, each mapped to one MessageModel command. onCreate builds
 * the view in a fixed order and registers this activity as the single click listener for all of
 * them. onClick switches on the tapped view's ID and passes this activity plus the matching
 * constant to AppUtil.sendCode. The activity holds no state, and a tap on any unlisted view does
 * nothing.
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
 * 窗帘操作：窗帘开、停、关，转向、复位、速度设置，上下关切换与强制退网
 * 每个按钮经 AppUtil.sendCode 发送 MessageModel 中的一条固定指令。
 */
public class CurtainOperationActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views can be looked up only after setContentView, so the title, back arrow and listeners
        // below depend on this call coming first.
        setContentView(R.layout.activity_curtain_operation);
        setTitle("窗帘操作");
        enableBackNav();
        initView();
    }

    /**
     * Each ID must exist in activity_curtain_operation, because the findViewById result is used
     * without a null check. Adding a button needs both a line here and a case in onClick.
     */
    private void initView() {
        findViewById(R.id.btn_curtains_open).setOnClickListener(this);
        findViewById(R.id.btn_curtains_stop).setOnClickListener(this);
        findViewById(R.id.btn_curtains_closed).setOnClickListener(this);
        findViewById(R.id.btn_open_curtain).setOnClickListener(this);
        findViewById(R.id.btn_close_curtain).setOnClickListener(this);
        findViewById(R.id.btn_curtains_steering_switching).setOnClickListener(this);
        findViewById(R.id.btn_curtains_motor_reset).setOnClickListener(this);
        findViewById(R.id.btn_curtains_slow_setting).setOnClickListener(this);
        findViewById(R.id.btn_curtains_medium_speed_setting).setOnClickListener(this);
        findViewById(R.id.btn_curtains_quick_settings).setOnClickListener(this);
        findViewById(R.id.btn_curtains_screen_switching).setOnClickListener(this);
        findViewById(R.id.btn_curtains_exit_the_network).setOnClickListener(this);
    }

    /**
     * A String overload of Activity.setTitle. The call in onCreate binds here, so the text goes to
     * the tv_title view and is quietly skipped when the layout lacks it.
     */
    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    private void enableBackNav() {
        // The toolbar is dereferenced directly, so title_bar must be present; its navigation arrow
        // just finishes this screen.
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurtainOperationActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Switching on R.id values compiles because they are constants in this app's R class. Each
        // case ends in break, so one tap sends exactly one command.
        switch (v.getId()) {
            case R.id.btn_curtains_open:
                //窗帘开
                AppUtil.sendCode(this, MessageModel.MSG_CURTAINS_OPEN);
                break;
            case R.id.btn_curtains_stop:
                //窗帘停
                AppUtil.sendCode(this, MessageModel.MSG_CURTAINS_STOP);
                break;
            case R.id.btn_curtains_closed:
                //窗帘关
                AppUtil.sendCode(this, MessageModel.MSG_CURTAINS_CLOSED);
                break;
            // Sends MSG_OPEN_CURTAIN, a constant separate from MSG_CURTAINS_OPEN in the first
            // case, so these two buttons are not aliases.
            case R.id.btn_open_curtain:
                //开启窗帘
                AppUtil.sendCode(this, MessageModel.MSG_OPEN_CURTAIN);
                break;
            case R.id.btn_close_curtain:
                //关闭窗帘
                AppUtil.sendCode(this, MessageModel.MSG_CLOSE_CURTAIN);
                break;
            case R.id.btn_curtains_steering_switching:
                //窗帘转向切换
                AppUtil.sendCode(this, MessageModel.MSG_CURTAINS_STEERING_SWITCHING);
                break;
            case R.id.btn_curtains_motor_reset:
                //窗帘电机复位
                AppUtil.sendCode(this, MessageModel.MSG_CURTAINS_MOTOR_RESET);
                break;
            case R.id.btn_curtains_slow_setting:
                //窗帘慢速设置
                AppUtil.sendCode(this, MessageModel.MSG_CURTAINS_SLOW_SETTING);
                break;
            case R.id.btn_curtains_medium_speed_setting:
                //窗帘中速设置
                AppUtil.sendCode(this, MessageModel.MSG_CURTAINS_MEDIUM_SPEED_SETTING);
                break;
            case R.id.btn_curtains_quick_settings:
                //窗帘快速设置
                AppUtil.sendCode(this, MessageModel.MSG_CURTAINS_QUICK_SETTINGS);
                break;
            case R.id.btn_curtains_screen_switching:
                //窗帘上下关切换
                AppUtil.sendCode(this, MessageModel.MSG_CURTAINS_SCREEN_SWITCHING);
                break;
            case R.id.btn_curtains_exit_the_network:
                //窗帘强制退网
                AppUtil.sendCode(this, MessageModel.MSG_CURTAINS_EXIT_THE_NETWORK);
                break;
        }
    }
}
