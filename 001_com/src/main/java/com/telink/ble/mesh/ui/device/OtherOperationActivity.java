/*
 * Mixes two kinds of buttons. Nine send a fixed MessageModel command through AppUtil.sendCode, and
 * two open CardActivity with an int extra that differs per button. onCreate sets the layout before
 * the title, back arrow and listener setup, since those find views in it, and this activity is the
 * listener for all eleven buttons. onClick dispatches on the view ID, and nothing is kept between
 * taps.
 */
package com.telink.ble.mesh.ui.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.model.MessageModel;
import com.telink.ble.mesh.utils.AppUtil;

/**
 * 其他操作：电源、清空配置、强制正反转/切换/停止/退网，以及拔卡延时断电和无卡取电配置的入口
 * 每个按钮经 AppUtil.sendCode 发送 MessageModel 中的一条固定指令。
 */
public class OtherOperationActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_operation);
        setTitle("其他操作");
        enableBackNav();
        initView();
    }

    /**
     * Eleven IDs are registered here, and each has a case in onClick. A new button needs both, or
     * its taps are silently ignored.
     */
    private void initView() {
        findViewById(R.id.btn_other_set_power_clear).setOnClickListener(this);
        findViewById(R.id.btn_clear_configuration).setOnClickListener(this);
        findViewById(R.id.btn_other_set_power_on).setOnClickListener(this);
        findViewById(R.id.btn_other_set_power_off).setOnClickListener(this);
        findViewById(R.id.btn_forced_forward_rotation).setOnClickListener(this);
        findViewById(R.id.btn_forced_reversal_rotation).setOnClickListener(this);
        findViewById(R.id.btn_forced_switching_of_steering).setOnClickListener(this);
        findViewById(R.id.btn_forced_stop).setOnClickListener(this);
        findViewById(R.id.btn_force_network_exit).setOnClickListener(this);
        findViewById(R.id.btn_card_unplug_delay).setOnClickListener(this);
        findViewById(R.id.btn_card_no_card_power).setOnClickListener(this);
    }

    /**
     * This String overload, not Activity.setTitle(CharSequence), receives onCreate's literal. The
     * text lands in tv_title and is skipped when the view is missing.
     */
    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    private void enableBackNav() {
        // title_bar must exist, as it is used without a null check; the arrow finishes this
        // screen.
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherOperationActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Declared once above the switch because all cases share one scope; only the two card
        // cases assign it.
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_other_set_power_clear:
                //厂商配置
                AppUtil.sendCode(this, MessageModel.MSG_OTHER_SET_POWER_CLEAR);
                break;
            case R.id.btn_clear_configuration:
                //撤销且清空配置
                AppUtil.sendCode(this, MessageModel.MSG_CLEAR_CONFIGURATION);
                break;
            case R.id.btn_other_set_power_on:
                //电器开电源
                AppUtil.sendCode(this, MessageModel.MSG_OTHER_SET_POWER_ON);
                break;
            case R.id.btn_other_set_power_off:
                //电器关电源
                AppUtil.sendCode(this, MessageModel.MSG_OTHER_SET_POWER_OFF);
                break;
            case R.id.btn_forced_forward_rotation:
                //强制正转
                AppUtil.sendCode(this, MessageModel.MSG_FORCED_FORWARD_ROTATION);
                break;
            case R.id.btn_forced_reversal_rotation:
                //强制反转
                AppUtil.sendCode(this, MessageModel.MSG_FORCED_REVERSAL_ROTATION);
                break;
            case R.id.btn_forced_switching_of_steering:
                //强制切换转向
                AppUtil.sendCode(this, MessageModel.MSG_FORCED_SWITCHING_OF_STEERING);
                break;
            case R.id.btn_forced_stop:
                //强制停止
                AppUtil.sendCode(this, MessageModel.MSG_FORCED_STOP);
                break;
            // MSG_FORCE_NETWORK_EXIT is its own constant, separate from the exit commands sent by
            // the curtain and window-screen activities.
            case R.id.btn_force_network_exit:
                //强制退网
                AppUtil.sendCode(this, MessageModel.MSG_FORCE_NETWORK_EXIT);
                break;
            case R.id.btn_card_unplug_delay:
                //拔卡延时断电
                intent = new Intent();
                intent.setClass(this, CardActivity.class);
                // The two card buttons build the same Intent to CardActivity and differ only in
                // this "type" extra: 0 here, 1 in the next case.
                intent.putExtra("type", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This screen is not finished here, so it is still alive after CardActivity
                // starts.
                startActivity(intent);
                break;
            case R.id.btn_card_no_card_power:
                //无卡取电配置
                intent = new Intent();
                intent.setClass(this, CardActivity.class);
                intent.putExtra("type", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }
}
