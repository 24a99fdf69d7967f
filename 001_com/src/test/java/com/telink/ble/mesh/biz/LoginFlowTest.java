package com.telink.ble.mesh.biz;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.demo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telink.ble.mesh.AppTestSupport.freshApp;
import static com.telink.ble.mesh.AppTestSupport.servers;
import static com.telink.ble.mesh.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3 from the launcher screen (client build): login, server choice and test mode, the version line. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void setUp() throws Exception {
        servers();
        freshApp("A8C3B2D10101");
    }

    /** Job 1: a good user gets a token and the floors screen; name and password come back on the next start. */
    @Test
    public void loginOpensFloorsAndRemembersTheUser() throws Exception {
        Screens.floors();
        assertTrue(InterfaceBiz.token != null && !InterfaceBiz.token.isEmpty());
        assertTrue(waitFor(() -> "mesh2024".equals(SharedPreferenceUtil.getString("pwd"))));

        LoginActivity again = Screens.launch();
        assertEquals("installer", Screens.text(again, R.id.et_username));
        assertEquals("mesh2024", Screens.text(again, R.id.et_pwd));
    }

    /** A wrong password shows the cloud's message and stays on the screen without a token. */
    @Test
    public void failedLoginShowsTheMessageAndStays() throws Exception {
        LoginActivity login = Screens.launch();
        ((EditText) login.findViewById(R.id.et_username)).setText("installer");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> "wrong user name or password".equals(Screens.text(login, R.id.tv_login_err_alert))));

        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(InterfaceBiz.token);
    }

    /** Job 2: the radio buttons pick the server and are remembered; a double tap switches test mode on or off. */
    @Test
    public void serverChoiceIsRememberedAndDoubleTapSwitchesTestMode() throws Exception {
        LoginActivity login = Screens.launch();
        assertEquals(HttpUtil.url_hw_release, HttpUtil.url);
        login.findViewById(R.id.radio_female).performClick();
        assertEquals(HttpUtil.url_dev, HttpUtil.url);
        assertFalse(TelinkMeshApplication.getInstance().isTest);

        HttpUtil.url = HttpUtil.url_hw_release;
        LoginActivity again = Screens.launch();
        assertTrue(((RadioButton) again.findViewById(R.id.radio_female)).isChecked());
        assertEquals(HttpUtil.url_dev, HttpUtil.url);

        again.findViewById(R.id.radio_female).performClick();
        again.findViewById(R.id.radio_female).performClick();
        assertTrue(TelinkMeshApplication.getInstance().isTest);
        again.findViewById(R.id.radio_man).performClick();
        assertEquals(HttpUtil.url_hw_release, HttpUtil.url);
        again.findViewById(R.id.radio_man).performClick();
        assertFalse(TelinkMeshApplication.getInstance().isTest);
        assertFalse(SharedPreferenceUtil.getBoolean("isTest", true));
    }

    /** Job 3 (client build): the version line shows the app version, again after the broadcast and after onFlushUi. */
    @Test
    public void versionLineIsShownAndRefreshed() throws Exception {
        LoginActivity login = Screens.launch();
        TextView version = login.findViewById(R.id.tv_version);
        assertTrue(waitFor(() -> "版本号：1.0.0".equals(version.getText().toString())));

        version.setText("");
        login.sendBroadcast(new Intent("plugin.version.change"));
        assertTrue(waitFor(() -> "版本号：1.0.0".equals(version.getText().toString())));

        version.setText("");
        TelinkMeshApplication.getInstance().getInterfaceUtil().getCheckBackInterface().onFlushUi();
        assertTrue(waitFor(() -> "版本号：1.0.0".equals(version.getText().toString())));
    }
}
