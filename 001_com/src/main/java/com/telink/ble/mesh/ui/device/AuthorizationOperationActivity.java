/*
 * Lets the user send one of six service-suspension commands. onCreate sets the layout, title and
 * back arrow, then registers this activity as the click listener on every button. onClick picks
 * the MessageModel constant by view ID and passes it, with this activity, to AppUtil.sendCode. No
 * state is kept between taps, and IDs outside the switch are ignored.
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
 * 授权操作：暂不服务与各暂停服务（DeviceActivity 先校验密码）
 * 每个按钮经 AppUtil.sendCode 发送 MessageModel 中的一条固定指令。
 */
public class AuthorizationOperationActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the three setup calls, which all find views in this layout.
        setContentView(R.layout.activity_authorization_operation);
        setTitle("授权操作");
        enableBackNav();
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_empower_stop_use).setOnClickListener(this);
        findViewById(R.id.btn_empower_stop_use_one_month).setOnClickListener(this);
        findViewById(R.id.btn_empower_stop_use_two_month).setOnClickListener(this);
        findViewById(R.id.btn_empower_stop_use_ten).setOnClickListener(this);
        findViewById(R.id.btn_empower_stop_use_one).setOnClickListener(this);
        findViewById(R.id.btn_empower_stop_use_always).setOnClickListener(this);
    }

    /**
     * Takes a String, so the call in onCreate resolves here instead of
     * Activity.setTitle(CharSequence). The text is shown in tv_title, and nothing happens if the
     * layout has no such view.
     */
    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    private void enableBackNav() {
        // Used without a null check, so title_bar is required; tapping the arrow finishes this
        // activity.
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthorizationOperationActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case sends a single command and breaks, so one tap never falls through to the next
        // duration.
        switch (v.getId()) {
            case R.id.btn_empower_stop_use:
                //暂不服务
                AppUtil.sendCode(this, MessageModel.MSG_EMPOWER_STOP_USE);
                break;
            case R.id.btn_empower_stop_use_one_month:
                //暂停1月服务
                AppUtil.sendCode(this, MessageModel.MSG_EMPOWER_STOP_USE_ONE_MONTH);
                break;
            case R.id.btn_empower_stop_use_two_month:
                //暂停2月服务
                AppUtil.sendCode(this, MessageModel.MSG_EMPOWER_STOP_USE_TWO_MONTH);
                break;
            case R.id.btn_empower_stop_use_ten:
                //暂停10次服务
                AppUtil.sendCode(this, MessageModel.MSG_EMPOWER_STOP_USE_TEN);
                break;
            case R.id.btn_empower_stop_use_one:
                //暂停1次服务
                AppUtil.sendCode(this, MessageModel.MSG_EMPOWER_STOP_USE_ONE);
                break;
            case R.id.btn_empower_stop_use_always:
                //永久暂停服务
                AppUtil.sendCode(this, MessageModel.MSG_EMPOWER_STOP_USE_ALWAYS);
                break;
        }
    }
}
