/*
 * Screen for setting up an infrared companion device. Three spinners pick a device number, a
 * code-library type and an infrared number, and four buttons send messages through
 * AppUtil.sendCode. onItemSelected stores each selection in a field, and onClick reads those
 * fields later, so a send button uses whatever each spinner last reported. The send button builds
 * a hex frame from a start prefix, the selected fields, zero padding, a check value and the end
 * marker. The infrared-number button builds a shorter frame the same way, and the two matching
 * buttons send fixed MessageModel messages.
 */
package com.telink.ble.mesh.ui.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valvilin.tool.autofit.AutoEditText;
import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CommonUtil;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.model.MessageModel;
import com.telink.ble.mesh.utils.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InfraredActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private static final String TAG = InfraredActivity.class.getSimpleName();
    private AutoEditText codeEdit;
    private Spinner spinnerId;
    private Spinner spinnerType;
    /**
     * Reassigned for each spinner in initData. Each adapter keeps the list it was given, so a
     * later reassignment does not change a spinner that is already filled.
     */
    private List<String> strList;
    /**
     * Set from the device-number spinner in onItemSelected and placed right after the start prefix
     * of the library frame.
     */
    private String deviceId;
    private String code;
    /**
     * Two-digit type code taken from the library-type label, "01" to "03". It keeps its previous
     * value when the label matches none of them.
     */
    private String codeType;
    private Spinner spinnerInfraredNum;
    /**
     * Set from the infrared-number spinner and used by the single-argument getSendCode.
     */
    private String infraredId;
    //起始码
    private final static String startStr = "F0AA55AA55";

    /**
     * Prefix for the frame that sets the infrared number, used in place of startStr.
     */
    private final static String startInfraredStr = "F06AA66AA6";

    //结束码
    private final static String endStr = "0F";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infrared);
        enableBackNav(true);
        setTitle("红外伴侣设置");
        initView();
        initData();
    }

    private void initView() {
        spinnerId = (Spinner) findViewById(R.id.id_spinner);
        spinnerType = (Spinner) findViewById(R.id.type_spinner);
        spinnerInfraredNum = (Spinner) findViewById(R.id.infrared_num_spinner);
        codeEdit = (AutoEditText) findViewById(R.id.num_edit);
    }

    /**
     * The device-number and infrared-number spinners are filled from the same equipment_number
     * array, so both offer the same choices; the type spinner uses code_type.
     */
    private void initData() {
        strList = new ArrayList<>();

        strList = Arrays.asList(getResources().getStringArray(R.array.equipment_number));

        setSpinnerAdapter(spinnerId, strList);

        strList = Arrays.asList(getResources().getStringArray(R.array.code_type));

        setSpinnerAdapter(spinnerType, strList);

        strList = Arrays.asList(getResources().getStringArray(R.array.equipment_number));

        setSpinnerAdapter(spinnerInfraredNum, strList);

        spinnerId.setSelection(0);
        spinnerType.setSelection(0);
        spinnerInfraredNum.setSelection(0);

        spinnerId.setOnItemSelectedListener(this);
        spinnerType.setOnItemSelectedListener(this);
        spinnerInfraredNum.setOnItemSelectedListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
        findViewById(R.id.infrared_num_send_btn).setOnClickListener(this);
        findViewById(R.id.air_conditioning_btn).setOnClickListener(this);
        findViewById(R.id.tv_conditioning_btn).setOnClickListener(this);
    }

    private void setSpinnerAdapter(Spinner spinner, List<String> strList) {
        ArrayAdapter<String> deviceAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, strList);

        spinner.setAdapter(deviceAdapter);
    }

    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);

        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * Both branches dereference the toolbar, so the layout must contain title_bar. The back arrow
     * only finishes this activity.
     */
    protected void enableBackNav(boolean enable) {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);

        if (enable) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfraredActivity.this.finish();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
    }


    /**
     * Builds the library frame: start prefix, device id, type code, four-digit code and twelve
     * zeros, then the check value over that prefix, then endStr. For example, with device id "01",
     * type "01" and code "0001", the checked part is F0AA55AA55 01 01 0001 000000000000, which is
     * 30 hex characters.
     */
    private String getSendCode(String deviceId, String codeType, String codeStr) {
        LogUtil.i(TAG, "deviceId: " + deviceId + " codeType: " + codeType + " code: " + codeStr);
        StringBuilder codeBuilder = new StringBuilder()
                .append(startStr).append(deviceId).append(codeType)
                .append(codeStr).append("000000000000");

        // The check is taken before it and endStr are appended, so neither of them is covered by
        // it.
        final String checkCode = AppUtil.getCheckNum(codeBuilder.toString());

        codeBuilder.append(checkCode).append(endStr);

        LogUtil.i(TAG, "发送红外码库: " + codeBuilder);
        return codeBuilder.toString();
    }

    /**
     * Builds the infrared-number frame: its own prefix, the selected infrared id and eighteen
     * zeros, checked the same way as the library frame and closed with endStr.
     */
    private String getSendCode(String infraredId) {
        LogUtil.i(TAG, "infraredId: " + infraredId);

        StringBuilder codeBuilder = new StringBuilder()
                .append(startInfraredStr).append(infraredId)
                .append("000000000000000000");

        final String checkCode = AppUtil.getCheckNum(codeBuilder.toString());

        codeBuilder.append(checkCode).append(endStr);
        LogUtil.i(TAG, "设置红外编码: " + codeBuilder);
        return codeBuilder.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                // An empty edit field sends code 0000 without calling getHexStr.
                if (CommonUtil.isNotEmpty(String.valueOf(codeEdit.getText()))) {
                    //补位4位
                    code = AppUtil.getHexStr(String.valueOf(codeEdit.getText()), 4);
                } else {
                    code = "0000";
                }
                AppUtil.sendCode(this, getSendCode(deviceId, codeType, code));
                break;
            case R.id.air_conditioning_btn:
                AppUtil.sendCode(this, MessageModel.MSG_AIR_MATCHING);
                break;
            case R.id.tv_conditioning_btn:
                AppUtil.sendCode(this, MessageModel.MSG_TV_MATCHING);
                break;
            case R.id.infrared_num_send_btn:
                AppUtil.sendCode(this, getSendCode(infraredId));
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final String strItem = parent.getItemAtPosition(position).toString();
        // One listener serves all three spinners, so the parent's view id decides which field
        // receives the chosen text.
        switch (parent.getId()) {
            case R.id.id_spinner:
                LogUtil.i(TAG, "设备编号: " + strItem);
                deviceId = strItem;
                break;
            case R.id.type_spinner:
                LogUtil.i(TAG, "码库类型: " + strItem);
                // Only the three known labels change codeType; an empty or unknown label keeps the
                // previous value.
                if (CommonUtil.isNotEmpty(strItem)) {
                    if ("空调码库".equals(strItem)) {
                        codeType = "01";
                    } else if ("机顶盒码库".equals(strItem)) {
                        codeType = "02";
                    } else if ("电视码库".equals(strItem)) {
                        codeType = "03";
                    }
                }
                break;
            case R.id.infrared_num_spinner:
                LogUtil.i(TAG, "红外编码: " + strItem);
                infraredId = strItem;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
