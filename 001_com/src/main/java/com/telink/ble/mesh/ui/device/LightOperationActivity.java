/*
 * Sends on and off commands for five light and vent groups, one button per command. onCreate sets
 * the layout, then the title, back navigation and listeners, all of which look up views in that
 * layout. Every button reports to onClick, which maps the view ID to a MessageModel constant and
 * calls AppUtil.sendCode with this activity. Nothing is stored, and an ID with no case is ignored.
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
 * 灯光操作：卫生间灯、走廊灯、灯带、射灯与通风口的开关
 * 每个按钮经 AppUtil.sendCode 发送 MessageModel 中的一条固定指令。
 */
public class LightOperationActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_operation);
        setTitle("灯光操作");
        enableBackNav();
        initView();
    }

    /**
     * Buttons come in open/close pairs. Each pair maps to two separate constants rather than one
     * toggle, so the device state is never read here.
     */
    private void initView() {
        findViewById(R.id.btn_bathroom_light_open).setOnClickListener(this);
        findViewById(R.id.btn_bathroom_light_close).setOnClickListener(this);
        findViewById(R.id.btn_corridor_light_open).setOnClickListener(this);
        findViewById(R.id.btn_corridor_light_close).setOnClickListener(this);
        findViewById(R.id.btn_light_strip_open).setOnClickListener(this);
        findViewById(R.id.btn_light_strip_close).setOnClickListener(this);
        findViewById(R.id.btn_spotlights_open).setOnClickListener(this);
        findViewById(R.id.btn_spotlights_close).setOnClickListener(this);
        findViewById(R.id.btn_ventilator_open).setOnClickListener(this);
        findViewById(R.id.btn_ventilator_close).setOnClickListener(this);
    }

    /**
     * Overloads Activity.setTitle with a String parameter, which the literal in onCreate matches
     * more specifically. The title text therefore lands in tv_title, and a missing view is
     * skipped.
     */
    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    private void enableBackNav() {
        // Used without a null check, so the layout must contain title_bar; the arrow closes only
        // this screen via finish.
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LightOperationActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The switch works on R.id values because they are compile-time constants in the app's R
        // class; every case breaks after one send.
        switch (v.getId()) {
            case R.id.btn_bathroom_light_open:
                //卫生间灯开
                AppUtil.sendCode(this, MessageModel.MSG_BATHROOM_LIGHT_OPEN);
                break;
            case R.id.btn_bathroom_light_close:
                //卫生间灯关
                AppUtil.sendCode(this, MessageModel.MSG_BATHROOM_LIGHT_CLOSE);
                break;
            case R.id.btn_corridor_light_open:
                //走廊灯开
                AppUtil.sendCode(this, MessageModel.MSG_CORRIDOR_LIGHT_OPEN);
                break;
            case R.id.btn_corridor_light_close:
                //走廊灯关
                AppUtil.sendCode(this, MessageModel.MSG_CORRIDOR_LIGHT_CLOSE);
                break;
            case R.id.btn_light_strip_open:
                //灯带开
                AppUtil.sendCode(this, MessageModel.MSG_LIGHT_STRIP_OPEN);
                break;
            case R.id.btn_light_strip_close:
                //灯带关
                AppUtil.sendCode(this, MessageModel.MSG_LIGHT_STRIP_CLOSE);
                break;
            case R.id.btn_spotlights_open:
                //射灯开
                AppUtil.sendCode(this, MessageModel.MSG_SPOTLIGHTS_OPEN);
                break;
            case R.id.btn_spotlights_close:
                //射灯关
                AppUtil.sendCode(this, MessageModel.MSG_SPOTLIGHTS_CLOSE);
                break;
            // The vent pair sits on this light screen and follows the same one-tap, one-command
            // pattern.
            case R.id.btn_ventilator_open:
                //通风口开
                AppUtil.sendCode(this, MessageModel.MSG_VENTILATOR_OPEN);
                break;
            case R.id.btn_ventilator_close:
                //通风口关
                AppUtil.sendCode(this, MessageModel.MSG_VENTILATOR_CLOSE);
                break;
        }
    }
}
