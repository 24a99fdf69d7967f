/*
 * Builds and sends one of two configuration frames from the seconds and minutes the user types, in
 * a mode chosen by the integer extra "type" on the launching intent. onCreate reads the type, and
 * then initData picks the command byte and shows either the single-button delay layout for type 0
 * or the open/close layout. On each click, initHexData parses the edit fields into sNum and mNum,
 * and onClick turns them into fixed-width hex strings. getSendCode then wraps them between start
 * and end markers, adds a check code from AppUtil.getCheckNum, and the result goes to
 * AppUtil.sendCode.
 */
package com.telink.ble.mesh.ui.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valvilin.tool.autofit.AutoButton;
import com.valvilin.tool.autofit.AutoEditText;
import com.valvilin.tool.autofit.AutoLinearLayout;
import com.valvilin.tool.autofit.AutoTextView;
import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CommonUtil;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.utils.AppUtil;

/**
 * 拔卡延时断电
 * 无卡取电配置
 */
public class CardActivity extends Activity implements View.OnClickListener {

    private static final String TAG = CardActivity.class.getSimpleName();

    private AutoButton btnOpen, btnClose;
    private AutoEditText second, minute;
    private AutoTextView sText;
    private AutoLinearLayout notCardLayout;

    /**
     * 0: 拔卡延时断电
     * 1: 无卡取电配置
     */
    private int type = -1;
    /**
     * Command byte as two hex characters. initData sets it once from type: "B3" for type 0 and
     * "B2" for any other type. getSendCode places it right after the start marker.
     */
    private String cmdCode;
    /**
     * Last parsed field values. clear() resets both to 0 before every parse.
     */
    private Integer sNum = 0, mNum = 0;
    /**
     * Frame markers: startStr comes first, and endStr follows the check code.
     */
    private String startStr = "F0", endStr = "0F";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        // A missing extra defaults to 0, so the field's initial -1 never survives onCreate.
        type = getIntent().getIntExtra("type", 0);
        setTitle(getTitle(type));
        enableBackNav(true);
        initView();
        initData();
    }

    private void initView() {
        btnOpen = (AutoButton) findViewById(R.id.open_get_flash);
        btnClose = (AutoButton) findViewById(R.id.close_get_flash);
        second = (AutoEditText) findViewById(R.id.second_edit);
        minute = (AutoEditText) findViewById(R.id.minute_edit);
        sText = (AutoTextView) findViewById(R.id.second_text);
        notCardLayout = (AutoLinearLayout) findViewById(R.id.not_card_layout);
    }

    private void initData() {
        btnOpen.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // Any type other than 0 selects the no-card command and layout here and in getSendCode,
        // while getTitle changes the title only for exactly 1.
        if (type == 0) {
            cmdCode = "B3";
            setUnplugCardView();
        } else {
            cmdCode = "B2";
            setNoCardView();
        }
    }

    /**
     * Hides notCardLayout and the close button, so in delay mode only the open button can send.
     */
    private void setUnplugCardView() {
        notCardLayout.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);
        btnOpen.setText("配置取电断电延时");
        sText.setText("拔卡延时断电时间，单位(秒)：");
    }

    /**
     * Shows both buttons. In this mode, open sends operate code 01 and close sends 02.
     */
    private void setNoCardView() {
        notCardLayout.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);
        btnOpen.setText("开启无卡取电");
    }

    private String getTitle(int type) {
        String title = "拔卡延时断电";
        if (type == 1) {
            title = "无卡取电配置";
        }
        return title;
    }

    /**
     * 获取发送指令码
     *
     * @param operateCode 0x01开启 0x02关闭
     * @param sHex        秒
     * @param mHex        分
     * @return 发送指令码
     */
    private String getSendCode(String operateCode, String sHex, String mHex) {
        LogUtil.i(TAG, "cmdCode: " + cmdCode + " operateCode: " +operateCode + " str1: "+ sHex + " str2: "+mHex);
        StringBuilder code = new StringBuilder();
        if (type == 0) {
            // 拔卡延时断电 格式： F0B3 XXXX 0000 0000 0000 0000 0000 00 XX（校验码） 0F
            code.append(startStr);
            code.append(cmdCode);
            code.append(sHex);
            code.append("0000");
            code.append("0000");
            code.append("0000");
            code.append("0000");
            code.append("0000");
            code.append("00");
            LogUtil.i(TAG, "拔卡延时断电检验配置码: " + code);
        } else {
            // 无卡取电检验 格式： F0B2 XX XX XX 0000 0000 0000 0000 0000 XX（校验码） 0F
            // 01 开启 02 关闭
            code.append(startStr);
            code.append(cmdCode);
            // No-card frame: the operate code, seconds and minutes take 2 characters each,
            // followed by 20 zero characters. With 2-character fields this is also 30 characters,
            // so both modes hand getCheckNum a prefix of the same length.
            code.append(operateCode);
            code.append(sHex);
            code.append(mHex);
            code.append("0000");
            code.append("0000");
            code.append("0000");
            code.append("0000");
            code.append("0000");
            LogUtil.i(TAG, "无卡取电检验配置码: " + code);
        }

        // The check code is computed over everything appended so far, start marker and command
        // included, so any change to the fields above changes it. It goes after the payload and
        // before the end marker.
        String checkCode = AppUtil.getCheckNum(code.toString());
        code.append(checkCode);
        code.append(endStr);
        LogUtil.i(TAG, "发送配置码: " + code);

        return code.toString();
    }

    /**
     * Writes the heading into the layout's tv_title view and is skipped when that view is absent.
     * A String argument picks this overload over Activity.setTitle(CharSequence).
     */
    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * With true, the toolbar arrow finishes this activity. With false, the icon is cleared.
     */
    protected void enableBackNav(boolean enable) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        if (enable) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardActivity.this.finish();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * An empty field counts as 0, so a cleared field never resends the last entered number.
     * Non-numeric text makes Integer.valueOf throw.
     */
    private void initHexData() {
        clear();
        if (CommonUtil.isNotEmpty(String.valueOf(second.getText()))) {
            // Integer.valueOf also accepts a leading sign, so a negative entry reaches getHexStr
            // as it is.
            sNum = Integer.valueOf(String.valueOf(second.getText()));
        }
        if (CommonUtil.isNotEmpty(String.valueOf(minute.getText()))) {
            mNum = Integer.valueOf(String.valueOf(minute.getText()));
        }
        LogUtil.i(TAG, "sNum: " + sNum + " mNum: "+mNum);
    }

    @Override
    public void onClick(View v) {
        // Parsing runs on every click before the switch, so the values sent match the fields at
        // the moment of the press.
        initHexData();
        switch (v.getId()) {
            case R.id.open_get_flash:
                if (type == 0) {
                    // Delay mode sends only seconds, at width 4. For example, typing 90 gives
                    // getHexStr the string "90" with width 4.
                    AppUtil.sendCode(this, getSendCode(null, AppUtil.getHexStr(String.valueOf(sNum), 4), null));
                } else {
                    // No-card open sends operate code 01, with seconds and minutes at width 2
                    // each.
                    AppUtil.sendCode(this, getSendCode("01", AppUtil.getHexStr(String.valueOf(sNum), 2), AppUtil.getHexStr(String.valueOf(mNum), 2)));
                }
                break;
            case R.id.close_get_flash:
                // The guard keeps close inert in delay mode, where setUnplugCardView also hides
                // the button.
                if (type == 1) {
                    AppUtil.sendCode(this, getSendCode("02", AppUtil.getHexStr(String.valueOf(sNum), 2), AppUtil.getHexStr(String.valueOf(mNum), 2)));
                }
                break;
            default:
                break;
        }
    }

    private void clear() {
        sNum = 0;
        mNum = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets sNum and mNum to 0; clear() touches nothing else.
        clear();
    }
}
