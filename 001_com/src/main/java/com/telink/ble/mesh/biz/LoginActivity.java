/*
 * Shows the login screen and opens FloorActivity after a successful login, in one of two modes
 * chosen by TelinkMeshApplication.isServer(). In server mode the credential fields are hidden, a
 * stored access token counts as a login, and the plugin jar check in ExecteService is started. In
 * client mode InterfaceBiz.login is called with the typed credentials, which are saved after a
 * success. Two radio buttons pick the release or dev backend URL, and a quick double click on
 * either one also switches the app-wide test flag. The version line is rebuilt off the UI thread
 * when a plugin version broadcast arrives or when onFlushUi is called back.
 */
package com.telink.ble.mesh.biz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CommonUtil;
import com.smart.app.AppInfoTools;
import com.smart.localfile.LocalFileCRUDUtils;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.demo.BuildConfig;
import com.telink.ble.mesh.demo.R;

import java.io.File;

public class LoginActivity extends Activity implements CheckBackInterface {
    private static final String TAG = "MeshDemo";
    private TextView tvLoginErr;
    private RadioGroup mRgroup;
    private Handler mHandler;
    /**
     * Time of the first click on radio_man while a second click is awaited; 0 means no click is
     * pending, and a helper thread sets it back to 0 after 500 ms. fristTime2 does the same for
     * radio_female.
     */
    private long fristTime1 = 0;
    private long fristTime2 = 0;
    /**
     * Message from the latest client login attempt, written on the worker thread and shown in
     * tvLoginErr on the UI thread; server-mode attempts leave it unchanged.
     */
    private String loginMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // In server mode this screen runs in landscape, and the request is made before
        // super.onCreate and before the layout is inflated.
        if (TelinkMeshApplication.getInstance().isServer()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        InterfaceBiz.resetHotelInfo();
        if (TelinkMeshApplication.getInstance().isServer()) {
            // Server mode logs in with a stored token (see the login button), so these fields are
            // not needed.
            findViewById(R.id.et_username).setVisibility(View.GONE);
            findViewById(R.id.et_pwd).setVisibility(View.GONE);
        }
        mHandler = new Handler();
        // Prefills the fields with the credentials saved after the last successful client login.
        if (CommonUtil.isNotEmpty(SharedPreferenceUtil.getString("user_name")))
            ((EditText) findViewById(R.id.et_username)).setText(SharedPreferenceUtil.getString("user_name"));
        if (CommonUtil.isNotEmpty(SharedPreferenceUtil.getString("pwd")))
            ((EditText) findViewById(R.id.et_pwd)).setText(SharedPreferenceUtil.getString("pwd"));
        // Registers this activity so the interface utility can call onFlushUi, which refreshes the
        // version text.
        TelinkMeshApplication.getInstance().getInterfaceUtil().setCheckBackInterface(this);
        tvLoginErr = findViewById(R.id.tv_login_err_alert);
        mRgroup = findViewById(R.id.radioGroup);
        mRgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LogUtil.i(TAG, "onCheckedChanged i:  " + checkedId);
                // Each selection is saved under url_type and sets the static HttpUtil.url; for
                // release, the jl_server and jl_client channels get url_jl_release and every other
                // channel gets url_hw_release.
                if (checkedId == R.id.radio_man) {
                    SharedPreferenceUtil.set("url_type", "release");
                    String channel = TelinkMeshApplication.getInstance().getChannel(LoginActivity.this);
                    if ("jl_server".equals(channel) || "jl_client".equals(channel)) {
                        HttpUtil.url = HttpUtil.url_jl_release;
                    } else {
                        HttpUtil.url = HttpUtil.url_hw_release;
                    }

                } else if (checkedId == R.id.radio_female) {
                    SharedPreferenceUtil.set("url_type", "dev");
                    HttpUtil.url = HttpUtil.url_dev;
                }
            }
        });
        findViewById(R.id.radio_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.v(TAG, "OnClickListener radio_man");
                // On the first click the time is recorded and a thread clears it after 500 ms, so
                // only a second click inside that window counts.
                if (fristTime1 == 0) {
                    fristTime1 = System.currentTimeMillis();
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                fristTime1 = 0;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    long secondTime = System.currentTimeMillis();
                    // Example: a first click at 1000 ms and a second at 1300 ms give 300 < 500, so
                    // the app leaves test mode, saves isTest=false and, in server mode, rechecks
                    // the plugin jar.
                    if (secondTime - fristTime1 < 500) {
                        Toast.makeText(LoginActivity.this, "正式", Toast.LENGTH_SHORT).show();
                        fristTime1 = 0;
                        TelinkMeshApplication.getInstance().isTest = false;
                        SharedPreferenceUtil.set("isTest", false);
                        if (TelinkMeshApplication.getInstance().isServer()) {
                            checkJar();
                        }
                    }
                }
            }
        });
        findViewById(R.id.radio_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.v(TAG, "OnClickListener i:  " + v.getId());
                // Mirrors the radio_man handler, except that a double click here sets isTest to
                // true.
                if (fristTime2 == 0) {
                    fristTime2 = System.currentTimeMillis();
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                fristTime2 = 0;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    long secondTime = System.currentTimeMillis();
                    if (secondTime - fristTime2 < 500) {
                        Toast.makeText(LoginActivity.this, "测试", Toast.LENGTH_SHORT).show();
                        fristTime2 = 0;
                        TelinkMeshApplication.getInstance().isTest = true;
                        SharedPreferenceUtil.set("isTest", true);
                        if (TelinkMeshApplication.getInstance().isServer()) {
                            checkJar();
                        }
                    }
                }
            }
        });
        findViewById(R.id.tv_upload_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, LogUploadActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read on the UI thread before the worker thread starts; the login
                // call and the token lookup run off the UI thread.
                final String username = ((EditText) findViewById(R.id.et_username)).getText().toString();
                final String pwd = ((EditText) findViewById(R.id.et_pwd)).getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean loginRes = false;
                        // Server mode sends no request: any non-empty access_token in preferences
                        // counts as logged in and is handed to InterfaceBiz.
                        if (TelinkMeshApplication.getInstance().isServer()) {
                            String token = SharedPreferenceUtil.getString("access_token");
                            if (CommonUtil.isNotEmpty(token)) {
                                loginRes = true;
                                InterfaceBiz.token = token;
                            }
                        } else {
                            // login returns a two-element array, with a Boolean result at index 0
                            // and a message String at index 1.
                            Object[] res = InterfaceBiz.login(username, pwd);
                            loginRes = (Boolean) res[0];
                            loginMsg = (String) res[1];
                        }
                        // FloorActivity is started from the worker thread, while saving the
                        // credentials and showing the toast are posted to the main thread through
                        // mHandler, which was created there in onCreate.
                        if (loginRes) {
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, FloorActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            if (!TelinkMeshApplication.getInstance().isServer()) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreferenceUtil.set("user_name", username);
                                        SharedPreferenceUtil.set("pwd", pwd);
                                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            // The login screen is closed in both modes once FloorActivity has been
                            // started.
                            finish();
                        } else {
                            // On failure only the error text changes, and the saved credentials
                            // stay as they were.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvLoginErr.setText(loginMsg);
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        {
            View wxpw = findViewById(R.id.btn_start_wxpw);
            // The button for the other app is shown and wired only in client builds.
            if (BuildConfig.isClient) {
                wxpw.setVisibility(View.VISIBLE);
                wxpw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startWxwg();
                    }
                });
            }
        }


        // Registered here and unregistered in onDestroy; each plugin.version.change broadcast runs
        // setVersion again.
        IntentFilter filter = new IntentFilter("plugin.version.change");
        registerReceiver(versionReceiver, filter);

        setVersion();
        if (TelinkMeshApplication.getInstance().isServer()) {
            checkJar();
        }

        // Restores the saved backend choice: dev selects radio_female, and any other value,
        // including none, selects radio_man; when this changes the checked button, the listener
        // above runs and sets HttpUtil.url.
        String urlType = SharedPreferenceUtil.getString("url_type");
        LogUtil.i(TAG, "urlType:  " + urlType);
        if ("dev".equals(urlType)) {
            ((RadioButton) findViewById(R.id.radio_female)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.radio_man)).setChecked(true);
        }
    }

    private BroadcastReceiver versionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("plugin.version.change".equals(action)) {
                setVersion();
            }
        }
    };

    /**
     * Opens the app with this package name if it is installed; otherwise a background thread
     * copies wxwg.apk from assets into the external cache directory and opens the system installer
     * on it.
     */
    private void startWxwg() {
        String pkname = "com.inuker.bluetooth.hlk";
        if (AppInfoTools.isApplicationInstalled(this, pkname)) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(pkname);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String apkPath = getExternalCacheDir() + "/";
                    // The target directory is passed with a trailing slash, and the copied file is
                    // then found as that directory plus wxwg.apk.
                    boolean copyResult = LocalFileCRUDUtils.copyAssestFile(LoginActivity.this, "wxwg" + ".apk", apkPath);
                    Log.i(TAG, "copy wxwg result: " + copyResult);
                    if (copyResult) {
                        File file = new File(apkPath + "wxwg.apk");
                        file.setReadable(true);
                        file.setWritable(true);
                        file.setExecutable(true);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri contentUri;
                        // From API 24 (N) the APK is shared through a FileProvider content URI
                        // with the authority <package>.fileprovider, with read and write
                        // permission granted; older versions pass a plain file URI.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            contentUri = FileProvider.getUriForFile(LoginActivity.this, LoginActivity.this.getPackageName() + ".fileprovider", file);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            contentUri = Uri.fromFile(file);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // Launch failures are only printed, so the worker thread does not crash.
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }).start();
        }
    }

    /**
     * Asks ExecteService, with action CHECK_JAR_VERSION, to check the plugin jar; from API 26 (O)
     * it is started as a foreground service.
     */
    private void checkJar() {
        Intent intent = new Intent();
        intent.setAction("CHECK_JAR_VERSION");
        intent.setClass(LoginActivity.this, ExecteService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(versionReceiver);
    }

    /**
     * Builds the version text on a worker thread, because in server mode it adds checkFileLocal of
     * the plugin jar in the app's files directory; tv_version is then set on the UI thread.
     */
    private void setVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String version = "版本号：" + AppInfoTools.getApkVersion(LoginActivity.this, LoginActivity.this.getPackageName());
                if (TelinkMeshApplication.getInstance().isServer()) {
                    String jarpath = "/data/data/" + getPackageName() + "/" + "files" + "/" + "iHotelHubTv.jar";
                    String crccode = "" + ExecteService.checkFileLocal(jarpath);
                    version += "    插件版本号： " + crccode;
                }

                // version is reassigned above, so the inner Runnable cannot capture it; temp is an
                // effectively final copy.
                String temp = version;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) (findViewById(R.id.tv_version))).setText(temp);
                    }
                });
            }
        }).start();
    }

    /**
     * Callback from CheckBackInterface; all it does is refresh the version text.
     */
    @Override
    public void onFlushUi() {
        setVersion();
    }


}
