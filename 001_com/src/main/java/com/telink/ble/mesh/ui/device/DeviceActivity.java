/*
 * Acts as a menu: each of its ten buttons opens a different operation screen by building an
 * explicit Intent to that activity class and starting it with FLAG_ACTIVITY_NEW_TASK. Nine buttons
 * launch their screen at once. The authorization button first shows a non-cancelable dialog with a
 * text field, and launches AuthorizationOperationActivity only when the typed text matches a fixed
 * string. No extras are passed to any launched screen, and this activity keeps no state of its
 * own.
 */
package com.telink.ble.mesh.ui.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.telink.ble.mesh.demo.R;

/**
 * 设备操作
 */
public class DeviceActivity extends Activity implements View.OnClickListener {

    /**
     * setContentView comes first because the title, toolbar and button lookups that follow all
     * need the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_operation);
        setTitle("设备操作");
        enableBackNav(true);
        initView();
    }

    /**
     * Every id registered here has a case in onClick. Because the switch has no default branch, an
     * id registered without a case would do nothing when clicked.
     */
    private void initView() {
        findViewById(R.id.btn_curtain_operation).setOnClickListener(this);
        findViewById(R.id.btn_mode_operation).setOnClickListener(this);
        findViewById(R.id.btn_tv_operation).setOnClickListener(this);
        findViewById(R.id.btn_authorization_operation).setOnClickListener(this);
        findViewById(R.id.btn_light_operation).setOnClickListener(this);
        findViewById(R.id.btn_air_conditioning_operation).setOnClickListener(this);
        findViewById(R.id.btn_other_operation).setOnClickListener(this);
        findViewById(R.id.btn_window_screen).setOnClickListener(this);
        findViewById(R.id.curtain_motor_parameter_strong_cutting).setOnClickListener(this);
        findViewById(R.id.infrared_companion_configuration).setOnClickListener(this);
    }

    /**
     * Overload taking String, chosen over Activity.setTitle(CharSequence) for string arguments. It
     * fills tv_title if present.
     */
    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * true adds a back arrow that finishes this screen; false clears the icon.
     */
    protected void enableBackNav(boolean enable) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        if (enable) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceActivity.this.finish();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Declared once and reassigned in each launching case. The dialog callback below builds
        // its own Intent because it runs later, after this method has returned.
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_curtain_operation:
                intent = new Intent();
                intent.setClass(this, CurtainOperationActivity.class);
                // Each launching case follows the same pattern: a fresh explicit Intent, the same
                // flag, then startActivity. A new menu entry should copy it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.infrared_companion_configuration:
                intent = new Intent();
                intent.setClass(this, InfraredActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.curtain_motor_parameter_strong_cutting:
                intent = new Intent();
                intent.setClass(this, CurtainMotorParameterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.btn_window_screen:
                intent = new Intent();
                intent.setClass(this, WindowScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.btn_other_operation:
                intent = new Intent();
                intent.setClass(this, OtherOperationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.btn_air_conditioning_operation:
                intent = new Intent();
                intent.setClass(this, AirConditioningOperationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.btn_light_operation:
                intent = new Intent();
                intent.setClass(this, LightOperationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.btn_authorization_operation:
                try {
                    // The field is final so the positive-button callback, which runs after onClick
                    // returns, can read what was typed.
                    final EditText et = new EditText(this);
                    et.setTextColor(Color.BLACK);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("请输入密码").setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only an exact, case-sensitive match opens the authorization screen,
                            // and a success toast follows the launch.
                            if (et.getText().toString().equals("hwiot")) {
                                Intent intent = new Intent();
                                intent.setClass(DeviceActivity.this, AuthorizationOperationActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                Toast.makeText(getApplicationContext(), "密码正确", Toast.LENGTH_LONG).show();
                            }
                            else{
                                // On a mismatch, a toast is shown and the dialog is dismissed. The
                                // user must tap the button again to retry.
                                Toast.makeText(getApplicationContext(), "密码错误", Toast.LENGTH_LONG).show();
                                dialogInterface.dismiss();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    // With setCancelable(false), the back key and taps outside cannot close the
                    // dialog, so it closes only through one of its two buttons.
                    dialog.setCancelable(false);
                    dialog.show();
                    // getButton is called after show() because AlertDialog creates its buttons
                    // while showing. If a NullPointerException occurs, the surrounding catch
                    // prints it instead of letting it propagate.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.blue));
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

                break;
            case R.id.btn_mode_operation:
                intent = new Intent();
                intent.setClass(this, ModeOperationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.btn_tv_operation:
                intent = new Intent();
                intent.setClass(this, TvOperationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }
    /**
     * These overrides only delegate to the superclass; the menu holds nothing to save or release.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
