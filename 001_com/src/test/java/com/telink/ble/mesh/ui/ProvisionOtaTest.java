/*
 * Drives the room screen under Robolectric through adding a newly advertised device, uploading it
 * and updating its firmware. addDevice is the path all three tests share. It clicks btn_add and
 * builds the provisioning screen from the intent the room started, then has MeshDevices advertise
 * a random UUID and waits for the bound entry. It then brings the room back to the foreground and
 * finds the new NodeInfo among the room's devices by UUID. The refusal test clicks once before the
 * room's keys have reached the mesh info, and the other tests start from a room whose mesh is
 * ready.
 */
package com.telink.ble.mesh.ui;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telink.ble.mesh.AppTestSupport;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.biz.InterfaceBiz;
import com.telink.ble.mesh.biz.RoomInfoActivity;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.model.NodeInfo;
import com.telink.ble.mesh.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;

import standin.mesh.MeshDevices;

import static com.telink.ble.mesh.ui.RoomTestSupport.next;
import static com.telink.ble.mesh.ui.RoomTestSupport.openRoom;
import static com.telink.ble.mesh.ui.RoomTestSupport.openRoomReady;
import static com.telink.ble.mesh.ui.RoomTestSupport.roomReady;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9, 10 and 12 from the room screen: adding a device the stand-in puts forward, uploading it, updating its firmware. */
@RunWith(RobolectricTestRunner.class)
public class ProvisionOtaTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Through btn_add: a new device (random UUID of module JL) advertises, the provisioning screen takes it; back to the room. */
    private static NodeInfo addDevice(ActivityController<RoomInfoActivity> room) throws Exception {
        // A 16-byte UUID, random on each run, so the device is new to the room; only its first two
        // bytes are fixed, and the grid check later expects des: JL for it.
        byte[] uuid = new byte[16];
        new SecureRandom().nextBytes(uuid);
        uuid[0] = 0x0A;
        uuid[1] = (byte) 0xC1;
        room.get().findViewById(R.id.btn_add).performClick();
        ActivityController<DeviceProvisionActivity> add = next(room.get(), DeviceProvisionActivity.class).setup();
        // The room goes to the background, as under a real navigation, before the device appears,
        // and it resumes only after the provisioning screen is destroyed.
        room.pause().stop();
        MeshDevices.advertise(uuid, "A4:C1:38:00:00:01");
        // Provisioning runs off the test thread, so the state text is polled until it starts with
        // mesh.
        assertTrue(AppTestSupport.waitFor(() -> text(add.get(), R.id.tv_provision_state).startsWith("mesh")));
        String listed = ((ListView) add.get().findViewById(R.id.lv_provision_devices)).getAdapter().getItem(0).toString();
        // The first list entry must contain the hex UUID and end in Bind Success; the entry itself
        // is the assertion message, so a failure shows it.
        assertTrue(listed, listed.contains(RoomInfoActivity.encodeHexString(uuid)) && listed.endsWith("Bind Success"));
        add.pause().stop().destroy();
        room.restart().start().resume();
        // The room is looked up again by the room_no extra; java.util.Arrays is written out
        // because the imported Arrays is the mesh utility class.
        for (NodeInfo node : InterfaceBiz.getRoomInfoByRoomNo(room.getIntent().getStringExtra("room_no")).getDevices()) {
            if (java.util.Arrays.equals(uuid, node.deviceUUID)) {
                return node;
            }
        }
        throw new AssertionError("device not in the room");
    }

    /** Job 9 and 10: a device put forward is provisioned into the room's network, shown in the grid and uploaded. */
    @Test
    public void advertisedDeviceIsProvisionedShownAndUploaded() throws Exception {
        ActivityController<RoomInfoActivity> room = openRoomReady("203");
        NodeInfo node = addDevice(room);

        // Besides the bind flag, the node must be in the app's mesh info and have a device key in
        // MeshDevices' network, and that network must use the room's net key decoded from hex.
        assertTrue(node.hasBind);
        assertTrue(TelinkMeshApplication.getInstance().getMeshInfo().nodes.contains(node));
        assertNotNull(MeshDevices.network().deviceKeyMap.get(node.meshAddress));
        assertArrayEquals(Arrays.hexToBytes(InterfaceBiz.getRoomInfoByRoomNo("203").getNetKey()), MeshDevices.network().networkKey);
        GridView grid = room.get().findViewById(R.id.gv_device_list);
        String uuid = RoomInfoActivity.encodeHexString(node.deviceUUID);
        boolean shown = false;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            String id = ((TextView) cell.findViewById(R.id.tv_device_id)).getText().toString();
            // The id line pads showIndex to two digits, so a showIndex of 7 must read "id: 07"
            // while "12" stays "id: 12"; any one matching cell sets shown.
            shown |= id.startsWith("id: " + (node.showIndex.length() == 1 ? "0" : "") + node.showIndex + "\nuuid: " + uuid + "\ndes: JL");
        }
        assertTrue(shown);

        room.get().findViewById(R.id.btn_upload).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "设备上传成功".equals(ShadowToast.getTextOfLatestToast())));
        boolean uploaded = false;
        // One server entry must match the node in uuid, id and meshAddress, with meshAddress
        // compared as its decimal string.
        for (Map<String, String> device : AppTestSupport.servers().hotelCloud.devices(5008)) {
            uploaded |= uuid.equals(device.get("uuid")) && node.index.equals(device.get("id"))
                    && String.valueOf(node.meshAddress).equals(device.get("meshAddress"));
        }
        assertTrue(uploaded);
    }

    /** btn_add refuses while the room's app key is not (yet) in the mesh info; a device already in the room is not provisioned again. */
    @Test
    public void addingIsRefusedWithoutRoomKeyAndForDeviceAlreadyInRoom() throws Exception {
        // The room is only created, not started, so its keys are not yet in the mesh info; btn_add
        // must refuse with a toast and start no screen.
        ActivityController<RoomInfoActivity> room = openRoom("204").create();
        room.get().findViewById(R.id.btn_add).performClick();
        assertEquals("netkey和appkey与meshinfo不匹配，无法添加设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(room.get()).getNextStartedActivity());

        roomReady(room.start().postCreate(null).resume().visible());
        NodeInfo node = addDevice(room);
        int nodes = TelinkMeshApplication.getInstance().getMeshInfo().nodes.size();
        // The same UUID and MAC are advertised again; the provisioning screen must report the
        // device as already in the room, and the node count must not grow.
        MeshDevices.advertise(node.deviceUUID, node.macAddress);
        room.get().findViewById(R.id.btn_add).performClick();
        ActivityController<DeviceProvisionActivity> add = next(room.get(), DeviceProvisionActivity.class).setup();
        assertTrue(AppTestSupport.waitFor(() -> text(add.get(), R.id.tv_provision_state).startsWith("设备已在房间中")));
        assertEquals(nodes, TelinkMeshApplication.getInstance().getMeshInfo().nodes.size());
    }

    /** Job 12: tapping a room device opens the firmware update; without the file it is refused, with it it runs to success. */
    @Test
    public void firmwareUpdateOfRoomDeviceRunsToSuccess() throws Exception {
        ActivityController<RoomInfoActivity> room = openRoomReady("204");
        NodeInfo node = addDevice(room);
        GridView grid = room.get().findViewById(R.id.gv_device_list);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // Each cell carries its NodeInfo as its tag; identity, not equality, picks the cell of
            // the node just added.
            if (cell.getTag() == node) {
                cell.performClick();
            }
        }
        ActivityController<DeviceOtaActivity> ota = next(room.get(), DeviceOtaActivity.class).setup();
        File firmware = new File(text(ota.get(), R.id.et_ota_file));
        // The OTA screen's file field names the firmware path; deleting that file first forces the
        // missing-file branch, whatever earlier runs left there.
        firmware.delete();
        ota.get().findViewById(R.id.btn_ota_start).performClick();
        assertEquals("固件文件不存在: " + firmware.getPath(), text(ota.get(), R.id.tv_ota_state));

        // Any 1000 bytes will do as firmware here; the update must then report success and fill
        // the progress bar to 100.
        Files.write(firmware.toPath(), new byte[1000]);
        ota.get().findViewById(R.id.btn_ota_start).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "升级成功".equals(text(ota.get(), R.id.tv_ota_state))));
        assertEquals(100, ((ProgressBar) ota.get().findViewById(R.id.pb_ota)).getProgress());
    }
}
