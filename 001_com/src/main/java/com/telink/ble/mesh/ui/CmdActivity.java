/*
 * Screen that sends a single hex command as a vendor mesh message and shows whether MeshService
 * accepted it. The intent extras decide an automatic first send. "room_info_quit" sends the
 * force-exit command; otherwise a non-null "code" is sent. In both cases the text is placed in the
 * edit box, so the send button can resend an edited copy. The result shown is only the return
 * value of the local send call; no reply from the device is awaited.
 */
package com.telink.ble.mesh.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valvilin.tool.log.LogUtil;
import com.telink.ble.mesh.biz.StartClient;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.model.MessageModel;
import com.telink.ble.mesh.util.Arrays;

/**
 * 指令发送
 * from=room_info: 传入的指令(code)显示在编辑框并立即发送，用户可修改后再点发送；没有code时由用户输入。
 * from=room_info_quit: 发送强制退网指令（房间页面已确认）。
 */
public class CmdActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "MeshDemo";

    private EditText etCmd;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmd);
        setTitle("发送指令");
        enableBackNav();
        etCmd = (EditText) findViewById(R.id.et_cmd);
        tvResult = (TextView) findViewById(R.id.tv_cmd_result);
        findViewById(R.id.btn_cmd_send).setOnClickListener(this);

        String from = getIntent().getStringExtra("from");
        String code = getIntent().getStringExtra("code");
        LogUtil.i(TAG, "CmdActivity from: " + from + " code: " + code);
        // The quit request is checked first, so it wins even when a code is also passed.
        if ("room_info_quit".equals(from)) {
            // 房间页面已确认退网，直接发送强制退网指令
            etCmd.setText(MessageModel.MSG_FORCE_NETWORK_EXIT);
            sendCmd(MessageModel.MSG_FORCE_NETWORK_EXIT);
        } else if (code != null) {
            etCmd.setText(code);
            sendCmd(code);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cmd_send) {
            // The input is trimmed before sending. Empty input is still sent, carrying only the
            // "0111" prefix.
            sendCmd(etCmd.getText().toString().trim());
        }
    }

    /**
     * 指令前加"0111"，经StartClient.assembleMessage组成厂商消息（FFFF, 0382）发送
     */
    private void sendCmd(String cmd) {
        // The prefix is joined as text before the hex conversion, so the whole string is converted
        // to bytes in one step.
        MeshMessage meshMessage = StartClient.assembleMessage(Arrays.hexToBytes("0111" + cmd));
        boolean sendSuccess = MeshService.getInstance().sendMeshMessage(meshMessage);
        // Logs the opcode as four hex digits along with the assembled parameter bytes.
        String info = String.format("send message: opcode -- %04X params -- %s", meshMessage.getOpcode(), Arrays.bytesToHexString(meshMessage.getParams()));
        LogUtil.i(TAG, "CmdActivity " + info + (sendSuccess ? "" : " -> failed"));
        // Reflects only whether sendMeshMessage returned true.
        tvResult.setText((sendSuccess ? "发送成功: " : "发送失败: ") + cmd);
    }

    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // The layout may have no tv_title view, in which case the title is not set.
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    private void enableBackNav() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        // The toolbar's back arrow just finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmdActivity.this.finish();
            }
        });
    }
}
