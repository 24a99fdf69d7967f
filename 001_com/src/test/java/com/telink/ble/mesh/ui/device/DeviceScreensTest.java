/*
 * Opens room 203, taps btn_send_device and tests the device-operation screens reached from
 * DeviceActivity. Each panel button starts CmdActivity with its frame in the code extra. sent
 * builds that screen, and assertSends checks that its setup puts exactly one vendor message on the
 * mesh, addressed to every node, carrying 0111 plus the frame. The card and infrared screens build
 * their frames from entered values, so their tests compare whole frames, check byte included.
 */
package com.telink.ble.mesh.ui.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.telink.ble.mesh.biz.RoomInfoActivity;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.model.MessageModel;
import com.telink.ble.mesh.ui.CmdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.telink.ble.mesh.ui.RoomTestSupport.assertSends;
import static com.telink.ble.mesh.ui.RoomTestSupport.next;
import static com.telink.ble.mesh.ui.RoomTestSupport.openRoomReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17, 18 and 19: the device-operation screens reached from the room's btn_send_device, sending through CmdActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * Each call opens a fresh room and returns the DeviceActivity it started, already set up.
     */
    private static DeviceActivity devices() throws Exception {
        RoomInfoActivity room = openRoomReady("203").get();
        room.findViewById(R.id.btn_send_device).performClick();
        return next(room, DeviceActivity.class).setup().get();
    }

    /**
     * Collects buttons depth first: a Button is not searched further, other non-group views are
     * skipped, and the list passed in is filled and returned.
     */
    private static List<Button> buttons(View view, List<Button> found) {
        if (view instanceof Button) {
            found.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Opens the password dialog, types the password and confirms; idling the main looper runs
     * whatever the confirm click posted, such as the toast or the next screen.
     */
    private static AlertDialog password(DeviceActivity devices, String password) {
        devices.findViewById(R.id.btn_authorization_operation).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The frame that reached the mesh for the command screen the button opened. */
    private static String sent(Activity screen) throws InterruptedException {
        ActivityController<CmdActivity> cmd = next(screen, CmdActivity.class);
        // The frame reaches CmdActivity as the code extra; it is read before setup so assertSends
        // can compare it with the message that setup sends.
        String code = cmd.getIntent().getStringExtra("code");
        assertSends(code, cmd::setup);
        return code;
    }

    /**
     * Job 17: every button of every operation panel (authorization behind the right password) sends its own frame of
     * MessageModel byte for byte; the card and infrared screens have tests of their own.
     */
    @Test
    public void everyPanelButtonSendsItsFrame() throws Exception {
        Set<String> frames = new HashSet<>();
        // Every public field of MessageModel is read as a static String frame; together they form
        // the set any panel button may send.
        for (Field field : MessageModel.class.getFields()) {
            frames.add((String) field.get(null));
        }
        DeviceActivity devices = devices();
        Map<String, Integer> sentPerPanel = new LinkedHashMap<>();
        for (Button open : buttons(devices.getWindow().getDecorView(), new ArrayList<>())) {
            if (open.getId() == R.id.btn_authorization_operation) {
                password(devices, "hwiot");
            } else {
                open.performClick();
            }
            // getNextStartedActivity removes the intent it returns, so each panel's intent is read
            // once; the infrared screen is left to its own test.
            Intent intent = shadowOf(devices).getNextStartedActivity();
            if (intent.getComponent().getClassName().equals(InfraredActivity.class.getName())) {
                continue;
            }
            Activity panel = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Set<String> panelFrames = new HashSet<>();
            for (Button button : buttons(panel.getWindow().getDecorView(), new ArrayList<>())) {
                button.performClick();
                // The two card buttons open CardActivity instead of sending, and their intent is
                // consumed here so sent does not pick it up.
                if (button.getId() == R.id.btn_card_unplug_delay || button.getId() == R.id.btn_card_no_card_power) {
                    assertEquals(CardActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
                    continue;
                }
                String code = sent(panel);
                // The frame must be one of MessageModel's and new within this panel, since Set.add
                // returns false for a repeat, so no two buttons of a panel share a frame.
                assertTrue(code, frames.contains(code) && panelFrames.add(code));
            }
            sentPerPanel.put(panel.getClass().getSimpleName(), panelFrames.size());
        }
        Map<String, Integer> expected = new HashMap<>();
        String[] panels = {"CurtainOperationActivity", "WindowScreenActivity", "LightOperationActivity", "ModeOperationActivity",
                "AuthorizationOperationActivity", "OtherOperationActivity", "TvOperationActivity",
                "AirConditioningOperationActivity", "CurtainMotorParameterActivity"};
        // Paired with panels by position; map equality also fails if a panel is missing, extra or
        // counted under another class name.
        int[] counts = {12, 10, 10, 8, 6, 9, 16, 21, 16};
        for (int i = 0; i < panels.length; i++) {
            expected.put(panels[i], counts[i]);
        }
        assertEquals(expected, sentPerPanel);
    }

    /** A wrong password is refused and opens nothing. */
    @Test
    public void wrongAuthorizationPasswordIsRefused() throws Exception {
        DeviceActivity devices = devices();
        // The password check is case sensitive: the upper-case form is refused with a toast, the
        // dialog closes and no panel starts.
        AlertDialog dialog = password(devices, "HWIOT");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(devices).getNextStartedActivity());
        assertFalse(dialog.isShowing());
    }

    /**
     * Job 18: card screens of OtherOperationActivity. Type 0 sends the delay in seconds (4 hex digits), type 1 seconds
     * and minutes with 01 on / 02 off; frames end with the low byte of the byte sum and 0F; an empty field sends 0.
     */
    @Test
    public void cardScreensSendCheckCodedFrames() throws Exception {
        DeviceActivity devices = devices();
        devices.findViewById(R.id.btn_other_operation).performClick();
        OtherOperationActivity other = next(devices, OtherOperationActivity.class).setup().get();

        other.findViewById(R.id.btn_card_unplug_delay).performClick();
        CardActivity delay = next(other, CardActivity.class).setup().get();
        ((EditText) delay.findViewById(R.id.second_edit)).setText("30");
        delay.findViewById(R.id.open_get_flash).performClick();
        // 30 seconds is 001E; the check byte is the low byte of F0+B3+00+1E = 0x1C1, so C1, and 0F
        // closes the frame; the 0111 prefix is not summed.
        assertEquals("F0B3001E0000000000000000000000C10F", sent(delay));

        other.findViewById(R.id.btn_card_no_card_power).performClick();
        CardActivity noCard = next(other, CardActivity.class).setup().get();
        ((EditText) noCard.findViewById(R.id.second_edit)).setText("10");
        ((EditText) noCard.findViewById(R.id.minute_edit)).setText("5");
        noCard.findViewById(R.id.open_get_flash).performClick();
        // After the 01 on flag, 10 seconds is 0A and 5 minutes is 05; F0+B2+01+0A+05 = 0x1B2 gives
        // the check byte B2.
        assertEquals("F0B2010A0500000000000000000000B20F", sent(noCard));
        ((EditText) noCard.findViewById(R.id.second_edit)).setText("");
        ((EditText) noCard.findViewById(R.id.minute_edit)).setText("");
        noCard.findViewById(R.id.close_get_flash).performClick();
        // With both fields empty only the 02 off flag remains; F0+B2+02 = 0x1A4 gives A4.
        assertEquals("F0B202000000000000000000000000A40F", sent(noCard));
    }

    /** Job 19: the code-library frame from device number, library type and code; the infrared number frame; the fixed matching frames. */
    @Test
    public void infraredScreenSendsFramesBuiltFromSpinnersAndCode() throws Exception {
        DeviceActivity devices = devices();
        devices.findViewById(R.id.infrared_companion_configuration).performClick();
        InfraredActivity infrared = next(devices, InfraredActivity.class).setup().get();

        ((Spinner) infrared.findViewById(R.id.id_spinner)).setSelection(2);
        ((Spinner) infrared.findViewById(R.id.type_spinner)).setSelection(2);
        ((Spinner) infrared.findViewById(R.id.infrared_num_spinner)).setSelection(9);
        // Lets the spinners' selection callbacks, delivered through the main looper, run before
        // the code is typed and sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) infrared.findViewById(R.id.num_edit)).setText("300");
        infrared.findViewById(R.id.send_btn).performClick();
        // The expected frame holds 03 and 03 for the two spinners at position 2, then 012C, which
        // is 300; the head and fields sum to 0x321, so the check byte is 21.
        assertEquals("F0AA55AA550303012C000000000000210F", sent(infrared));
        infrared.findViewById(R.id.infrared_num_send_btn).performClick();
        // Position 9 of the number spinner appears as 0A; F0+6A+A6+6A+A6+0A = 0x31A gives 1A.
        assertEquals("F06AA66AA60A0000000000000000001A0F", sent(infrared));
        infrared.findViewById(R.id.air_conditioning_btn).performClick();
        assertEquals(MessageModel.MSG_AIR_MATCHING, sent(infrared));
        infrared.findViewById(R.id.tv_conditioning_btn).performClick();
        assertEquals(MessageModel.MSG_TV_MATCHING, sent(infrared));
    }
}
