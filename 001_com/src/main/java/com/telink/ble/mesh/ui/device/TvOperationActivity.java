/*
 * Remote-control screen that sends fixed TV messages. Each of sixteen buttons is bound to one
 * MessageModel TV constant, and a click passes that constant to AppUtil.sendCode. Nothing is built
 * or kept between clicks, so buttons can be pressed in any order. The only setup is binding the
 * listener in initView after the layout is set, and the toolbar back arrow closes the screen.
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

public class TvOperationActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before setTitle and enableBackNav, because both look up views in
        // this layout.
        setContentView(R.layout.activity_tv_operation);
        setTitle("电视操作");
        enableBackNav(true);
        initView();
    }

    private void initView() {
        // All sixteen buttons share this activity as their listener, and onClick tells them apart
        // by view id. A button added to the layout needs both a line here and a case there.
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

    /**
     * A layout without tv_title just keeps no title instead of failing.
     */
    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);

        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * Unlike the title, the toolbar is not null-checked, so the layout must contain title_bar
     * whichever way enable is set.
     */
    protected void enableBackNav(boolean enable) {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);

        if (enable) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TvOperationActivity.this.finish();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * The button id names do not decide the message; each case sends its MessageModel constant
     * unchanged. An id with no case sends nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_curtain_open:
                //窗帘打开
                AppUtil.sendCode(this, MessageModel.MSG_TV_OPEN);
                break;
            case R.id.btn_curtain_close:
                //窗帘关闭
                AppUtil.sendCode(this, MessageModel.MSG_TV_CLOSE);
                break;
            case R.id.btn_window_screen_open:
                // These two cases and the next two send volume up, volume down, previous and next.
                AppUtil.sendCode(this, MessageModel.MSG_TV_VOLUME_UP);
                break;
            case R.id.btn_window_screen_close:
                AppUtil.sendCode(this, MessageModel.MSG_TV_VOLUME_DOWN);
                break;
            case R.id.btn_curtain_2_open:
                //第二组窗帘
                AppUtil.sendCode(this, MessageModel.MSG_TV_PREVIOUS);
                break;
            case R.id.btn_curtain_2_close:
                AppUtil.sendCode(this, MessageModel.MSG_TV_NEXT);
                break;
            case R.id.btn_window_screen_2_open:
                // From here the remaining ten cases send the number keys 0 through 9, one per
                // button, in order.
                AppUtil.sendCode(this, MessageModel.MSG_TV_NUM_0);
                break;
            case R.id.btn_window_screen_2_close:
                AppUtil.sendCode(this, MessageModel.MSG_TV_NUM_1);
                break;
            case R.id.btn_steering_switching:
                //转向切换
                AppUtil.sendCode(this, MessageModel.MSG_TV_NUM_2);
                break;
            case R.id.btn_exit_the_network:
                //退出配网
                AppUtil.sendCode(this, MessageModel.MSG_TV_NUM_3);
                break;
            case R.id.btn_motor_reset:
                //电机复位
                AppUtil.sendCode(this, MessageModel.MSG_TV_NUM_4);
                break;
            case R.id.btn_quick_settings:
                //快速设置
                AppUtil.sendCode(this, MessageModel.MSG_TV_NUM_5);
                break;
            case R.id.btn_medium_speed_settings:
                //中速设置
                AppUtil.sendCode(this, MessageModel.MSG_TV_NUM_6);
                break;
            case R.id.btn_slow_settings:
                //慢速设置
                AppUtil.sendCode(this, MessageModel.MSG_TV_NUM_7);
                break;
            case R.id.btn_window_screen_curtains_switching:
                //窗帘窗纱切换
                AppUtil.sendCode(this, MessageModel.MSG_TV_NUM_8);
                break;
            case R.id.btn_window_screen_curtains_switching_2:
                //窗帘窗纱切换2
                AppUtil.sendCode(this, MessageModel.MSG_TV_NUM_9);
                break;
        }
    }


    /**
     * The lifecycle overrides below only call through to Activity; nothing is saved or released
     * because the screen keeps no state.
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
