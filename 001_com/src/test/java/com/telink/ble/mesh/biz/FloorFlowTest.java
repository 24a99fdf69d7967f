package com.telink.ble.mesh.biz;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.telink.ble.mesh.AppTestSupport;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.model.MeshInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.HotelCloud;

import static com.telink.ble.mesh.AppTestSupport.freshApp;
import static com.telink.ble.mesh.AppTestSupport.servers;
import static com.telink.ble.mesh.AppTestSupport.waitFor;
import static com.telink.ble.mesh.ui.RoomTestSupport.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: the floors of the hotel with its mesh info, logout, and the rooms of a floor. */
@RunWith(RobolectricTestRunner.class)
public class FloorFlowTest {

    @Before
    public void setUp() throws Exception {
        servers();
        freshApp("A8C3B2D10101");
    }

    /** Job 6: hotel name and floors in numeric order; the cloud then holds the app's mesh info, which the next login downloads; logout returns. */
    @Test
    public void floorsShowTheHotelAndItsMeshInfoIsKeptInTheCloud() throws Exception {
        FloorActivity floors = Screens.floors();
        assertEquals("Acme Seaside Hotel", Screens.text(floors, R.id.tv_hotel_name));
        assertEquals("[1楼, 2楼, 10楼]", Screens.cells(floors, R.id.gv_floor_list, R.id.tv_floor_item).toString());
        MeshInfo first = TelinkMeshApplication.getInstance().getMeshInfo();
        HotelCloud cloud = servers().hotelCloud;
        assertTrue(waitFor(() -> cloud.meshInfo() != null));
        File cloudCopy = new File(floors.getFilesDir(), "cloud.mesh");
        Files.write(cloudCopy.toPath(), cloud.meshInfo());
        assertArrayEquals(first.netKeyList.get(0).getKey(), MeshInfo.load(cloudCopy.getPath()).netKeyList.get(0).getKey());

        floors.findViewById(R.id.btn_login_out).performClick();
        assertTrue(waitFor(floors::isFinishing));
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());

        Screens.floors();
        MeshInfo second = TelinkMeshApplication.getInstance().getMeshInfo();
        assertNotSame(first, second);
        assertArrayEquals(first.netKeyList.get(0).getKey(), second.netKeyList.get(0).getKey());
    }

    /** Job 7: a floor opens its rooms; a room opens room info with its number, with Bluetooth off only a toast. */
    @Test
    public void floorShowsItsRoomsAndARoomOpensRoomInfo() throws Exception {
        FloorActivity floors = Screens.floors();
        assertTrue(Screens.tap(floors, R.id.gv_floor_list, "10楼"));
        RoomActivity rooms = next(floors, RoomActivity.class).setup().get();
        assertEquals("10楼", Screens.text(rooms, R.id.tv_floor_name));
        assertEquals("[1001, 1002]", Screens.cells(rooms, R.id.gv_room_list, R.id.tv_floor_item).toString());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertTrue(Screens.tap(rooms, R.id.gv_room_list, "1001"));
        assertEquals("蓝牙未打开，请打开蓝牙", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rooms).getNextStartedActivity());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(Screens.tap(rooms, R.id.gv_room_list, "1002"));
        assertEquals("1002", next(rooms, RoomInfoActivity.class).getIntent().getStringExtra("room_no"));
    }

    /** Job 7: a rooms screen opened before the hotel info is loaded shows its floor and no rooms. */
    @Test
    public void roomsScreenWithoutHotelInfoShowsItsFloor() {
        RoomActivity rooms = Robolectric.buildActivity(RoomActivity.class, new Intent().putExtra("floor_no", "2")).setup().get();
        assertEquals("2楼", Screens.text(rooms, R.id.tv_floor_name));
        assertEquals(0, Screens.count(rooms, R.id.gv_room_list));
    }

    /** Server mode (jobs 1, 6, 7): the saved token logs in, and the room bound to the box's SN opens at once through its floor. */
    @Test
    public void tvBoxGoesStraightToTheRoomOfItsSn() throws Exception {
        Screens.floors();
        AppTestSupport.setChannel(freshApp("A8C3B2D10101"), "kti_server");
        SharedPreferenceUtil.set("access_token", servers().hotelCloud.issueToken("A8C3B2D10101"));
        LoginActivity login = Screens.launch();
        assertEquals(View.GONE, login.findViewById(R.id.et_username).getVisibility());
        login.findViewById(R.id.btn_login).performClick();
        FloorActivity floors = next(login, FloorActivity.class).setup().get();
        RoomActivity rooms = next(floors, RoomActivity.class).setup().get();
        assertTrue(floors.isFinishing());
        assertEquals("101", next(rooms, RoomInfoActivity.class).getIntent().getStringExtra("room_no"));
        assertTrue(rooms.isFinishing());
    }
}
