/*
 * Drives the room-info screen against the hotel cloud and mesh devices held by the test servers.
 * deviceInCloud adds a node to the app's mesh info and registers it with the cloud for a room, so
 * the screen has something to list. cell and icon read device views back from the grid. Most
 * checks poll with waitFor, because loading, connecting and status updates finish on the main
 * looper after the screen is shown.
 */
package com.telink.ble.mesh.biz;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.model.MeshInfo;
import com.telink.ble.mesh.model.NodeInfo;
import com.telink.ble.mesh.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HotelCloud;
import standin.mesh.MeshDevices;

import static com.telink.ble.mesh.AppTestSupport.freshApp;
import static com.telink.ble.mesh.AppTestSupport.servers;
import static com.telink.ble.mesh.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 11 on the room-info screen: keys, mesh, devices and their state, delete. Rooms 201, 103 and 1002. */
@RunWith(RobolectricTestRunner.class)
public class RoomFlowTest {
    /**
     * Kept per test so assertions can read back what the app stored in the cloud.
     */
    private HotelCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = servers().hotelCloud;
        freshApp("A8C3B2D10101");
    }

    /** A device provisioned into the mesh info earlier, which the cloud holds for the room under the id. */
    private NodeInfo deviceInCloud(String roomNo, String uuid, String id) {
        MeshInfo mesh = TelinkMeshApplication.getInstance().getMeshInfo();
        NodeInfo node = new NodeInfo();
        node.deviceUUID = Arrays.hexToBytes(uuid);
        // provisionIndex gives this node the next mesh address and advances it, so two devices
        // added in one test never share an address.
        node.meshAddress = mesh.provisionIndex++;
        node.index = id;
        mesh.nodes.add(node);
        // The room is looked up by number from the loaded hotel info, so a floors screen must
        // already have loaded it.
        assertTrue(InterfaceBiz.addMeshDevice(InterfaceBiz.getRoomInfoByRoomNo(roomNo), node));
        return node;
    }

    private static View cell(RoomInfoActivity room, int i) {
        GridView grid = room.findViewById(R.id.gv_device_list);
        // Asks the adapter for a new view at position i, so text can be checked even before the
        // grid lays out its children.
        return grid.getAdapter().getView(i, null, grid);
    }

    /** The status icon the screen shows for its first device. */
    private static int icon(RoomInfoActivity room) {
        View shown = ((GridView) room.findViewById(R.id.gv_device_list)).getChildAt(0);
        // Returns 0 while the grid has no child yet, so a waitFor on a drawable id keeps polling
        // instead of failing.
        return shown == null ? 0 : shadowOf(((ImageView) shown.findViewById(R.id.iv_device_status)).getDrawable()).getCreatedFromResId();
    }

    /** Job 8: keys shown and set up in the mesh, auto-connected, the cloud's device listed; its state follows the mesh and the broadcast. */
    @Test
    public void roomInfoSetsUpTheMeshAndListsTheRoomDevices() throws Exception {
        FloorActivity floors = Screens.floors();
        NodeInfo node = deviceInCloud("201", "0AC10000001200070000000000000201", "18");

        RoomInfoActivity room = Screens.roomInfo(floors, "2", "201").get();
        assertEquals("netkey: 024D39ABC41376FB31E485A1BE1C3C6A", Screens.text(room, R.id.tv_net_key));
        assertEquals("appkey: D6CB4E3D5B0E8F495953BB58FA1B28EE", Screens.text(room, R.id.tv_app_key));
        // The net key on screen must also be the key the mesh network was set up with.
        assertArrayEquals(Arrays.hexToBytes("024D39ABC41376FB31E485A1BE1C3C6A"), MeshDevices.network().networkKey);
        assertTrue(waitFor(() -> Screens.count(room, R.id.gv_device_list) == 1));
        // A non-zero direct-connected address means the screen connected to the mesh without any
        // tap.
        assertTrue(waitFor(() -> MeshService.getInstance().getDirectConnectedNodeAddress() != 0));
        assertEquals("id: 12\nuuid: 0ac10000001200070000000000000201\ndes: JL - 温控器 - 0012",
                ((TextView) cell(room, 0).findViewById(R.id.tv_device_id)).getText().toString());
        assertEquals("Bind Success", ((TextView) cell(room, 0).findViewById(R.id.tv_device_cmd)).getText().toString());
        // Before any status arrives, the device is drawn offline.
        assertTrue(waitFor(() -> icon(room) == R.drawable.ic_node_offline));

        // A status carrying byte 1 for the node's address turns its icon to on.
        MeshDevices.notifyStatus(node.meshAddress, 0x8204, new byte[]{1});
        assertTrue(waitFor(() -> icon(room) == R.drawable.ic_node_on));
        // Changing the node directly does not redraw the grid. The broadcast makes the screen
        // refresh and show off.
        node.setOnOff(0);
        room.sendBroadcast(new Intent("node_state_change"));
        assertTrue(waitFor(() -> icon(room) == R.drawable.ic_node_off));
    }

    /** Job 11: a long press and the confirmation delete the device from the mesh info, the room and the cloud. */
    @Test
    public void longPressDeletesTheDevice() throws Exception {
        FloorActivity floors = Screens.floors();
        NodeInfo node = deviceInCloud("103", "0AC10000000300110000000000000103", "3");
        RoomInfoActivity room = Screens.roomInfo(floors, "1", "103").get();
        GridView grid = room.findViewById(R.id.gv_device_list);
        assertTrue(waitFor(() -> grid.getChildAt(0) != null));

        grid.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_sure).performClick();
        assertTrue(waitFor(() -> "删除设备成功".equals(ShadowToast.getTextOfLatestToast())));
        // The device must be gone from all three places: the cloud's list under 5003, the mesh
        // nodes and the room's devices.
        assertTrue(cloud.devices(5003).isEmpty());
        assertFalse(TelinkMeshApplication.getInstance().getMeshInfo().nodes.contains(node));
        assertTrue(InterfaceBiz.getRoomInfoByRoomNo("103").getDevices().isEmpty());
        assertTrue(waitFor(() -> Screens.count(room, R.id.gv_device_list) == 0));
    }

    /** Job 11 after job 13's dialog was cancelled: confirming for a device missing from the mesh info opens and deletes nothing. */
    @Test
    public void longPressOnADeviceMissingFromTheMeshInfoConfirmsNothing() throws Exception {
        FloorActivity floors = Screens.floors();
        NodeInfo node = deviceInCloud("202", "0AC10000000700110000000000000202", "7");
        RoomInfoActivity room = Screens.roomInfo(floors, "2", "202").get();
        GridView grid = room.findViewById(R.id.gv_device_list);
        assertTrue(waitFor(() -> grid.getChildAt(0) != null));
        // Opening and cancelling the quit dialog comes first, as in the case this test covers,
        // before the long press.
        room.findViewById(R.id.btn_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_cancel).performClick();

        // The node leaves only the mesh info, so the room still lists the device and the grid
        // still has its cell.
        TelinkMeshApplication.getInstance().getMeshInfo().nodes.remove(node);
        grid.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_sure).performClick();
        // Confirming opens no screen and leaves the room's single device in place.
        assertNull(shadowOf(room).getNextStartedActivity());
        assertEquals(1, InterfaceBiz.getRoomInfoByRoomNo("202").getDevices().size());
    }

    /** The room lists a device the cloud holds only when the mesh info has a node of the same uuid, with the cloud's id. */
    @Test
    public void roomDevicesAreMatchedToMeshNodesByUuid() throws Exception {
        Screens.floors();
        NodeInfo node = deviceInCloud("1002", "0AC10000000500010000000000001002", "5");
        RoomInfo room = InterfaceBiz.getRoomInfoByRoomNo("1002");
        // The second device's uuid matches no node in the mesh info, so it must not appear in the
        // room.
        assertTrue(InterfaceBiz.addMeshDevice(room, "6", "0ac10000000600010000000000001002", "32000"));

        // With the node's own id cleared, the "5" read back afterwards can only come from the
        // cloud record.
        node.index = null;
        // Rebuilds the room's device list by matching cloud devices to mesh nodes by uuid.
        InterfaceBiz.getMeshDeviceList(room);
        assertEquals(1, room.getDevices().size());
        assertEquals("5", room.getDevices().get(0).index);
        assertTrue(room.getDevices().get(0).hasBind);
    }
}
