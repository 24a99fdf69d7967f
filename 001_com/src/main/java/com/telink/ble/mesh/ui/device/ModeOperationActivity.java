/*
 * Offers eight scene-mode buttons that each send a fixed command. onCreate inflates the layout
 * before setting the title, back arrow and listeners, since those look up views in it. Every tap
 * reaches onClick, which chooses a MessageModel constant by view ID and passes it, with this
 * activity, to AppUtil.sendCode. The screen keeps no state between taps.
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
 * 模式操作：各情景模式
 * 每个按钮经 AppUtil.sendCode 发送 MessageModel 中的一条固定指令。
 */
public class ModeOperationActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_operation);
        setTitle("模式操作");
        enableBackNav();
        initView();
    }

    /**
     * findViewById results are used directly, so every ID must exist in activity_mode_operation or
     * setup throws a NullPointerException.
     */
    private void initView() {
        findViewById(R.id.btn_mode_bright).setOnClickListener(this);
        findViewById(R.id.btn_mode_sleep).setOnClickListener(this);
        findViewById(R.id.btn_mode_reception).setOnClickListener(this);
        findViewById(R.id.btn_mode_viewing_film).setOnClickListener(this);
        findViewById(R.id.btn_mode_read).setOnClickListener(this);
        findViewById(R.id.btn_mode_warm).setOnClickListener(this);
        findViewById(R.id.btn_mode_in).setOnClickListener(this);
        findViewById(R.id.btn_mode_out).setOnClickListener(this);
    }

    /**
     * Because the parameter is a String, onCreate's call picks this overload over
     * Activity.setTitle(CharSequence) and fills tv_title, doing nothing if that view is absent.
     */
    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    private void enableBackNav() {
        // title_bar is required here; its arrow calls finish on this screen.
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeOperationActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case sends exactly one command and breaks; any other ID passes through the switch
        // with no effect.
        switch (v.getId()) {
            case R.id.btn_mode_bright:
                //明亮模式
                AppUtil.sendCode(this, MessageModel.MSG_MODE_BRIGHT);
                break;
            case R.id.btn_mode_sleep:
                //睡眠模式
                AppUtil.sendCode(this, MessageModel.MSG_MODE_SLEEP);
                break;
            case R.id.btn_mode_reception:
                //接待模式
                AppUtil.sendCode(this, MessageModel.MSG_MODE_RECEPTION);
                break;
            case R.id.btn_mode_viewing_film:
                //观影模式
                AppUtil.sendCode(this, MessageModel.MSG_MODE_VIEWING_FILM);
                break;
            case R.id.btn_mode_read:
                //阅读模式
                AppUtil.sendCode(this, MessageModel.MSG_MODE_READ);
                break;
            case R.id.btn_mode_warm:
                //温馨模式
                AppUtil.sendCode(this, MessageModel.MSG_MODE_WARM);
                break;
            // btn_mode_in and btn_mode_out send two distinct constants, and neither undoes the
            // other here.
            case R.id.btn_mode_in:
                //回家模式
                AppUtil.sendCode(this, MessageModel.MSG_MODE_IN);
                break;
            case R.id.btn_mode_out:
                //离家模式
                AppUtil.sendCode(this, MessageModel.MSG_MODE_OUT);
                break;
        }
    }
}
