/*
 * Screen that uploads logs when a button is pressed. HttpPostWithFile.uploadLogs runs on a new
 * background thread, and the text it returns is handed back to the UI thread and shown in the
 * result view.
 */
package com.telink.ble.mesh.biz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telink.ble.mesh.demo.R;

public class LogUploadActivity extends Activity {

  private Button btnStart;
  private TextView tvResult;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_log_upload);

    tvResult = findViewById(R.id.tv_log_upload_result);
    btnStart = findViewById(R.id.btn_start_upload);
    btnStart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tvResult.setText("日志上传中，请稍候...");
        // Each tap starts its own thread, so repeated taps run separate uploads at the same time.
        new Thread(new Runnable() {
          @Override
          public void run() {
            final String result = HttpPostWithFile.uploadLogs(LogUploadActivity.this);
            // Views may only be changed on the UI thread, so the result is posted back with
            // runOnUiThread.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                tvResult.setText(result);
              }
            });
          }
        }).start();
      }
    });
  }
}
