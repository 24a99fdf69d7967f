/*
 * Firmware update screen for one node. onCreate finds the node in the application's MeshInfo by
 * the "meshAddress" extra, fills in a default firmware path under the app's external files
 * directory, and registers for OTA progress, success and fail events. Pressing start reads the
 * whole file into memory and calls MeshService.startOta. The button stays disabled until a success
 * or fail event turns it back on. The listener stays registered until onDestroy removes it from
 * every event type.
 */
package com.telink.ble.mesh.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valvilin.tool.log.LogUtil;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.biz.RoomInfoActivity;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.OtaEvent;
import com.telink.ble.mesh.foundation.parameter.OtaParameters;
import com.telink.ble.mesh.model.NodeInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 设备固件升级：房间页面传入 meshAddress，选择固件文件后经 mesh 升级
 */
public class DeviceOtaActivity extends Activity implements View.OnClickListener, EventListener<String> {
    private static final String TAG = "MeshDemo";

    private EditText etFile;
    private Button btnStart;
    private ProgressBar pbOta;
    private TextView tvState;
    /**
     * The NodeInfo object taken from the application's MeshInfo in onCreate.
     */
    private NodeInfo mNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ota);
        setTitle("固件升级");
        enableBackNav();
        etFile = (EditText) findViewById(R.id.et_ota_file);
        btnStart = (Button) findViewById(R.id.btn_ota_start);
        pbOta = (ProgressBar) findViewById(R.id.pb_ota);
        tvState = (TextView) findViewById(R.id.tv_ota_state);
        // A suggested path only; the user can edit it before starting.
        etFile.setText(new File(getExternalFilesDir(null), "firmware.bin").getAbsolutePath());

        // Defaults to -1 when the extra is absent.
        int meshAddress = getIntent().getIntExtra("meshAddress", -1);
        mNode = TelinkMeshApplication.getInstance().getMeshInfo().getDeviceByMeshAddress(meshAddress);
        ((TextView) findViewById(R.id.tv_ota_device)).setText("id: " + mNode.index + "\nuuid: " + RoomInfoActivity.encodeHexString(mNode.deviceUUID)
                + "\naddress: " + String.format("%04X", mNode.meshAddress));
        btnStart.setOnClickListener(this);
        TelinkMeshApplication.getInstance().addEventListener(OtaEvent.EVENT_TYPE_OTA_PROGRESS, this);
        TelinkMeshApplication.getInstance().addEventListener(OtaEvent.EVENT_TYPE_OTA_SUCCESS, this);
        TelinkMeshApplication.getInstance().addEventListener(OtaEvent.EVENT_TYPE_OTA_FAIL, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ota_start) {
            File file = new File(etFile.getText().toString().trim());
            // isFile is false both for missing paths and for directories.
            if (!file.isFile()) {
                tvState.setText("固件文件不存在: " + file.getPath());
                return;
            }
            byte[] firmware;
            try {
                firmware = readFile(file);
            } catch (IOException e) {
                tvState.setText("固件文件读取失败: " + e.getMessage());
                return;
            }
            LogUtil.i(TAG, "start ota meshAddress:  " + mNode.meshAddress + ";  firmware size:  " + firmware.length);
            // Disabled so a second start cannot be pressed before this run reports success or
            // failure.
            btnStart.setEnabled(false);
            pbOta.setProgress(0);
            tvState.setText("开始升级...");
            // Progress and the outcome come back through the three registered event types.
            MeshService.getInstance().startOta(new OtaParameters(mNode.meshAddress, firmware));
        }
    }

    @Override
    public void performed(Event<String> event) {
        // The cast holds because this activity registers itself only for the three OTA event
        // types.
        OtaEvent otaEvent = (OtaEvent) event;
        if (OtaEvent.EVENT_TYPE_OTA_PROGRESS.equals(event.getType())) {
            // The progress is shown as a percent, matching the ProgressBar's default maximum of
            // 100.
            pbOta.setProgress(otaEvent.getProgress());
            tvState.setText("升级中: " + otaEvent.getProgress() + "%");
        } else if (OtaEvent.EVENT_TYPE_OTA_SUCCESS.equals(event.getType())) {
            // Set to 100 on success in case the last progress event reported less.
            pbOta.setProgress(100);
            tvState.setText("升级成功");
            btnStart.setEnabled(true);
        } else if (OtaEvent.EVENT_TYPE_OTA_FAIL.equals(event.getType())) {
            tvState.setText("升级失败: " + otaEvent.getDesc());
            btnStart.setEnabled(true);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        // Reads in 4 KB chunks until read returns -1, so the whole firmware ends up in memory at
        // once.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }

    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    private void enableBackNav() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceOtaActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this listener from every event type it joined in onCreate.
        TelinkMeshApplication.getInstance().removeEventListener(this);
    }
}
