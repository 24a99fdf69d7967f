/*
 * Opens room 203's info screen through openRoomReady, walks to CmdActivity with next(), and uses
 * assertSends to check which frame goes out over the room's mesh and when. On the quit path the
 * frame goes out while the command screen is set up. On the test path nothing goes out until a
 * typed frame is sent. Both paths end by reading the screen's result line.
 */
package com.telink.ble.mesh.ui;

import android.widget.EditText;
import android.widget.TextView;

import com.telink.ble.mesh.biz.RoomInfoActivity;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.model.MessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.mesh.MeshDevices;

import static com.telink.ble.mesh.ui.RoomTestSupport.assertSends;
import static com.telink.ble.mesh.ui.RoomTestSupport.next;
import static com.telink.ble.mesh.ui.RoomTestSupport.openRoomReady;
import static com.telink.ble.mesh.ui.RoomTestSupport.vendorSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 13 and 14: the room's quit button and the command screen. */
@RunWith(RobolectricTestRunner.class)
public class CommandScreenTest {

    /**
     * Reads the result line, where each test expects "发送成功: " followed by the frame that was sent.
     */
    private static String result(CmdActivity cmd) {
        return ((TextView) cmd.findViewById(R.id.tv_cmd_result)).getText().toString();
    }

    /**
     * Types the frame into et_cmd and clicks send, so the hex string goes out exactly as typed.
     */
    private static void send(CmdActivity cmd, String frame) {
        ((EditText) cmd.findViewById(R.id.et_cmd)).setText(frame);
        cmd.findViewById(R.id.btn_cmd_send).performClick();
    }

    /** Job 13: btn_quit asks first; confirmed, the command screen sends the force-network-exit frame. */
    @Test
    public void quitWithConfirmationSendsExitFrame() throws Exception {
        RoomInfoActivity room = openRoomReady("203").get();
        room.findViewById(R.id.btn_quit).performClick();
        // The quit button only opens a confirmation dialog; the command screen is started by the
        // dialog's btn_delete_sure, so without this click next() would find no CmdActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_sure).performClick();

        // The controller is taken before setup so that assertSends can wrap cmd::setup: the exit
        // frame must go out while the screen is being created, with no click on the command
        // screen.
        ActivityController<CmdActivity> cmd = next(room, CmdActivity.class);
        assertSends(MessageModel.MSG_FORCE_NETWORK_EXIT, cmd::setup);
        assertEquals("发送成功: " + MessageModel.MSG_FORCE_NETWORK_EXIT, result(cmd.get()));
    }

    /** Job 14: btn_test opens the screen empty, nothing is sent until the typed frame is sent. */
    @Test
    public void testButtonSendsTypedFrame() throws Exception {
        RoomInfoActivity room = openRoomReady("203").get();
        room.findViewById(R.id.btn_test).performClick();
        ActivityController<CmdActivity> opened = next(room, CmdActivity.class);
        // The count is taken before setup, so vendorSent(before) also catches anything the screen
        // sends while it is created; the empty check then shows that btn_test opens it without a
        // frame.
        int before = MeshDevices.sent().size();
        CmdActivity cmd = opened.setup().get();
        assertTrue(vendorSent(before).isEmpty());
        assertEquals("", ((EditText) cmd.findViewById(R.id.et_cmd)).getText().toString());

        assertSends("F0DD0B010000000000000001000000DA0F", () -> send(cmd, "F0DD0B010000000000000001000000DA0F"));
        assertEquals("发送成功: F0DD0B010000000000000001000000DA0F", result(cmd));
    }
}
