package com.telink.ble.mesh.ui;

import android.app.Activity;
import android.content.Intent;

import com.telink.ble.mesh.AppTestSupport;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.biz.InterfaceBiz;
import com.telink.ble.mesh.biz.RoomInfoActivity;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.mesh.MeshDevices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: the installer in a room's info screen, the next screen opened, the frames sent. */
public class RoomTestSupport {

    /**
     * Logs the installer in, loads hotel, rooms and mesh info as the floors screen does and builds the room-info
     * screen with the intent RoomActivity sends (not yet created).
     */
    public static ActivityController<RoomInfoActivity> openRoom(String roomNo) throws Exception {
        AppTestSupport.servers();
        AppTestSupport.freshApp("A8C3B2D10999");
        assertTrue((Boolean) InterfaceBiz.login("installer", "mesh2024")[0]);
        InterfaceBiz.getHotelList();
        InterfaceBiz.getRoomList();
        TelinkMeshApplication.getInstance().initMesh(InterfaceBiz.mHotelInfo.isHasServerMeshInfo(), true, false);
        Intent intent = new Intent(TelinkMeshApplication.getInstance(), RoomInfoActivity.class).putExtra("room_no", roomNo);
        return Robolectric.buildActivity(RoomInfoActivity.class, intent);
    }

    /** The room screen, set up, once its keys have set up the mesh and its device list has come. */
    public static ActivityController<RoomInfoActivity> openRoomReady(String roomNo) throws Exception {
        return roomReady(openRoom(roomNo).setup());
    }

    /** Waits for the mesh set up with the room's keys, then a little for the device list that a worker fetches after it. */
    public static ActivityController<RoomInfoActivity> roomReady(ActivityController<RoomInfoActivity> room) throws Exception {
        assertTrue(AppTestSupport.waitFor(() -> MeshDevices.network() != null));
        long until = System.currentTimeMillis() + 300;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > until);
        return room;
    }

    /**
     * The screen the activity starts next, waited for while the main looper runs, built with that intent (not yet
     * created).
     */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue("no screen opened", AppTestSupport.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]);
    }

    /** The vendor messages (opcode 0382; the room screen also sends its own on/off and time messages) sent since the count given. */
    public static List<MeshMessage> vendorSent(int from) {
        List<MeshMessage> vendor = new ArrayList<>();
        for (MeshMessage message : MeshDevices.sent().subList(from, MeshDevices.sent().size())) {
            if (message.getOpcode() == 0x0382) {
                vendor.add(message);
            }
        }
        return vendor;
    }

    /** The action sent one vendor message, to all nodes, carrying "0111" + frame. */
    public static void assertSends(String frame, Runnable action) {
        int before = MeshDevices.sent().size();
        action.run();
        List<MeshMessage> sent = vendorSent(before);
        assertEquals(1, sent.size());
        assertEquals(0xFFFF, sent.get(0).getDestinationAddress());
        assertArrayEquals(Arrays.hexToBytes("0111" + frame), sent.get(0).getParams());
    }
}
