/*
 * Brings up the room's mesh as the TV box does, then drives MeshService with keyCode and action
 * extras as the control app would. The setup logs in, loads the hotel list, creates the mesh info
 * when the cloud has none, reads the SN, saves a TV token and starts ExecteService with
 * get_device. press() turns each start into the frame sent over the mesh, or null. report() picks
 * the state report started in the control app's package. Both read shared queues, the sent
 * messages and the app's started services, so press() must run before report() for the same key.
 */
package com.telink.ble.mesh.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telink.ble.mesh.AppTestSupport;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.biz.ExecteService;
import com.telink.ble.mesh.biz.InterfaceBiz;
import com.telink.ble.mesh.biz.SharedPreferenceUtil;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServers;
import standin.mesh.MeshDevices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the remote-key service on the TV box, with the room's mesh set up by ExecteService (get_device). */
@RunWith(RobolectricTestRunner.class)
public class MeshKeyServiceTest {
    private Application app;
    /**
     * Holds the ExecteService that connected the room's mesh; it is kept so that it can be
     * destroyed after the key service.
     */
    private ServiceController<ExecteService> bridge;
    private ServiceController<MeshService> keys;

    @Before
    public void roomMeshUp() throws Exception {
        StandInServers servers = AppTestSupport.servers();
        app = AppTestSupport.freshApp("A8C3B2D10101");
        AppTestSupport.setChannel(app, "kti_server");
        TelinkMeshApplication box = (TelinkMeshApplication) app;
        InterfaceBiz.login("installer", "mesh2024");
        InterfaceBiz.getHotelList();
        if (!InterfaceBiz.mHotelInfo.isHasServerMeshInfo()) {
            // The mesh is created only when the cloud holds no mesh info for the hotel, so that
            // get_device always has a network to connect.
            box.initMesh(false, true, false);
        }
        InterfaceBiz.resetHotelInfo();
        // what the plugin check does first on the box: the SN is read (off the main thread), then the TV cloud's token saved
        Thread sn = new Thread(box::getSn);
        sn.start();
        // ExecteService is started only after getSn has returned, so the SN is already read when
        // get_device runs.
        assertTrue(AppTestSupport.waitFor(() -> !sn.isAlive()));
        SharedPreferenceUtil.set("access_token", servers.hotelCloud.issueToken("tv"));
        // The get_device extra "1" makes the service connect the room's mesh; the wait below lasts
        // until MeshDevices reports a network.
        bridge = Robolectric.buildService(ExecteService.class, new Intent().putExtra("get_device", "1")).create().startCommand(0, 1);
        assertTrue(AppTestSupport.waitFor(() -> MeshDevices.network() != null));
        keys = Robolectric.buildService(MeshService.class).create();
    }

    @After
    public void roomMeshDown() {
        keys.destroy();
        bridge.destroy();
    }

    /**
     * Scenes, lights, air-conditioner power, mode and speed cycles, fan, curtains, an unknown key: frame sent (with the
     * success toast), next state reported to the control app.
     */
    @Test
    public void eachKeyCodeSendsItsFrameAndNextState() {
        // Each row holds a keyCode, the action sent with it, the expected frame without its "0111"
        // prefix (null when nothing is sent) and the expected reported action (null when none is
        // reported). For example, key 184 with "max" sends nothing but still reports "auto".
        String[][] cases = {
                {"60", "阅读", "F0DD37010000000000000001000000060F", "观影"},
                {"60", "观影", "F0DD36010000000000000001000000050F", "阅读"},
                {"67", "浪漫", "F0DD35010000000000000001000000040F", "休闲"},
                {"67", "休闲", "F0DD34010000000000000001000000030F", "浪漫"},
                {"61", "", "F0DD32010000000000000001000000010F", null},
                {"65", "", "F0DD33010000000000000001000000020F", null},
                {"188", "turnOn", "F055010200000000000000030000004B0F", "turnOff"},
                {"188", "", "F055010100000000000000030000004A0F", "turnOn"},
                {"186", "COOL", "F055000001010000000000030000004A0F", "HEAT"},
                {"186", "HEAT", "F055000001030000000000030000004C0F", "FAN"},
                {"186", "FAN", "F055000001020000000000030000004B0F", "COOL"},
                {"184", "min", "F055000000000000010200030000004B0F", "middle"},
                {"184", "middle", "F055000000000000010300030000004C0F", "max"},
                {"184", "max", null, "auto"},
                {"184", "auto", "F055000000000000010100030000004A0F", "min"},
                {"185", "turnOn", "F0DD0C020000000000000001000000DC0F", "turnOff"},
                {"185", "turnOff", "F0DD0C010000000000000001000000DB0F", "turnOn"},
                {"190", "turnOff", "F0DD51010000000000000006000000250F", null},
                {"191", "turnOn", "F0DD50010000000000000006000000240F", null},
                {"999", "turnOn", null, null},
        };
        for (String[] key : cases) {
            String what = key[0] + " " + key[1];
            assertEquals(what, key[2], press(Integer.parseInt(key[0]), key[1]));
            if (key[2] != null) {
                // The toast is checked only when a frame was sent; rows that send nothing leave
                // the last toast in place.
                assertEquals(what, "执行成功", ShadowToast.getTextOfLatestToast());
            }
            // report() consumes this press's started intent, so it cannot leak into the next row's
            // check.
            Intent report = report();
            assertEquals(what, key[3], report == null ? null : report.getStringExtra("action"));
            if (report != null) {
                assertEquals(what, "com.botu.control.service.BDExcuteService", report.getComponent().getClassName());
                assertEquals(what, "mesh_up_state", report.getAction());
                assertEquals(what, Integer.parseInt(key[0]), report.getIntExtra("keyCode", 0));
            }
        }
    }

    /** The reading/movie and romance/leisure keys, pressed with the state last reported, alternate their two scenes. */
    @Test
    public void sceneKeysAlternateWithTheReportedState() {
        String[][] scenes = {{"60", "F0DD37010000000000000001000000060F", "F0DD36010000000000000001000000050F"},
                {"67", "F0DD35010000000000000001000000040F", "F0DD34010000000000000001000000030F"}};
        for (String[] key : scenes) {
            // The first press goes without an action; each later press feeds back the action last
            // reported. For key 60 this gives: null, then 37; the reported action, then 36; and so
            // on, alternating over four presses.
            String shown = null;
            for (int i = 0; i < 4; i++) {
                assertEquals(key[0] + " " + i, key[1 + i % 2], press(Integer.parseInt(key[0]), shown));
                shown = report().getStringExtra("action");
            }
        }
    }

    /** Temperatures 16-32 send the frame with the degree in byte 7 and the byte sum as check; 33 sends nothing; none is reported. */
    @Test
    public void temperaturesSixteenToThirtyTwoSendTheirFrame() {
        for (int degree = 16; degree <= 33; degree++) {
            // Even degrees go through key 187 and odd ones through 189; 33 is one past the range
            // and must send nothing.
            String frame = press(degree % 2 == 0 ? 187 : 189, String.valueOf(degree));
            if (degree == 33) {
                assertNull(frame);
            } else {
                byte[] bytes = Arrays.hexToBytes(frame);
                int sum = 0;
                // The check byte is the low byte of the sum of the first 15 bytes. For degree 16
                // (0x10): F0+55+01+10+03 = 0x159, so the frame is
                // F05500000000011000000003000000590F.
                for (int i = 0; i < 15; i++) {
                    sum += bytes[i] & 0xFF;
                }
                assertEquals(String.format("F0550000000001%02X00000003000000%02X0F", degree, sum & 0xFF), frame);
            }
            assertNull(report());
        }
    }

    /** Starts the key service as the control app does; the frame it sent over the mesh (params after "0111"), or null. */
    private String press(int keyCode, String action) {
        // Drains the earlier starts and binds, because getNextStartedService removes each intent
        // it returns; report() then sees only what this press starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // earlier starts and binds
        }
        int before = MeshDevices.sent().size();
        keys.withIntent(new Intent().putExtra("keyCode", keyCode).putExtra("action", action)).startCommand(0, 1);
        // Runs the work the service posted to the main looper before the sent list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<MeshMessage> sent = MeshDevices.sent();
        // An unchanged count means the key sent nothing, which the tables expect as null.
        if (sent.size() == before) {
            return null;
        }
        MeshMessage message = sent.get(sent.size() - 1);
        assertEquals(0x0382, message.getOpcode());
        String params = Arrays.bytesToHexString(message.getParams());
        assertTrue(params, params.startsWith("0111"));
        // Only the last message counts; it must carry opcode 0x0382 and params beginning with
        // "0111", and those four characters are cut off so the tables hold only the frame.
        return params.substring(4);
    }

    /** The state report the key service started in the control app, or null. */
    private Intent report() {
        Intent intent = shadowOf(app).getNextStartedService();
        // One started intent is taken; if it is not in the control app's package, null is returned
        // and that intent is dropped.
        return intent != null && "com.botu.control".equals(intent.getPackage()) ? intent : null;
    }
}
