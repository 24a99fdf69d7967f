package com.telink.ble.mesh.biz;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import standin.mesh.MeshDevices;

import static com.telink.ble.mesh.AppTestSupport.freshApp;
import static com.telink.ble.mesh.AppTestSupport.servers;
import static com.telink.ble.mesh.AppTestSupport.waitFor;
import static com.telink.ble.mesh.ui.RoomTestSupport.next;
import static com.telink.ble.mesh.ui.RoomTestSupport.vendorSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 15 and 16 from room info: numbering frames and the room's terminal configurations, sent over the room's mesh. */
@RunWith(RobolectricTestRunner.class)
public class SendFlowTest {

    @Before
    public void setUp() throws Exception {
        servers();
        freshApp("A8C3B2D10101");
    }

    /** The params of the messages, in hex. */
    private static List<String> params(List<MeshMessage> messages) {
        return messages.stream().map(message -> Arrays.bytesToHexString(message.getParams())).collect(Collectors.toList());
    }

    /**
     * Job 15: a switch panel and a thermostat number from the short lists, the last of the long lists, and quit
     * numbering; each number frame ends in its check byte, the low byte of the sum F1..09.
     */
    @Test
    public void numberingSendsTheNumberFrames() throws Exception {
        RoomInfoActivity room = Screens.roomInfo(Screens.floors(), "1", "102").get();
        room.findViewById(R.id.btn_send_num).performClick();
        SendNumActivity num = next(room, SendNumActivity.class).setup().get();
        assertEquals(20, Screens.count(num, R.id.gv_floor_list));
        assertEquals(5, Screens.count(num, R.id.gv_thermostat_list));
        int from = MeshDevices.sent().size();
        assertTrue(Screens.tap(num, R.id.gv_floor_list, "编号1"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.tap(num, R.id.gv_thermostat_list, "编号100"));
        num.findViewById(R.id.btn_to_many_switch).performClick();
        num.findViewById(R.id.btn_to_many_thermostat).performClick();
        assertTrue(Screens.tap(num, R.id.gv_floor_list, "编号99"));
        assertTrue(Screens.tap(num, R.id.gv_thermostat_list, "编号119"));
        num.findViewById(R.id.btn_send_all_config).performClick();

        assertEquals(java.util.Arrays.asList("0111F1F40101860976F3F4", "0111F1F402648709DBF3F4",
                "0111F1F401638609D8F3F4", "0111F1F402778709EEF3F4",
                "0111F0BB00000000000000000000000000AB0F"), params(vendorSent(from)));
    }

    /** Job 16: the room's configurations and their version are shown; one is sent on tap, then all in turn. */
    @Test
    public void configurationsAreSentOneByOneAndAll() throws Exception {
        RoomInfoActivity room = Screens.roomInfo(Screens.floors(), "1", "101").get();
        room.findViewById(R.id.btn_send_conf).performClick();
        SendConfigActivity conf = next(room, SendConfigActivity.class).setup().get();
        assertTrue(waitFor(() -> Screens.count(conf, R.id.gv_floor_list) == 3));
        assertEquals("版本号：3", Screens.text(conf, R.id.tv_version));
        assertEquals("[开关面板编号1, 开关面板编号2, 温控器编号100]",
                Screens.cells(conf, R.id.gv_floor_list, R.id.tv_floor_item).toString());
        int from = MeshDevices.sent().size();

        assertTrue(Screens.tap(conf, R.id.gv_floor_list, "温控器编号100"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        conf.findViewById(R.id.btn_send_all_config).performClick();
        assertTrue(waitFor(() -> vendorSent(from).size() == 4));
        assertEquals(java.util.Arrays.asList("0111F0C264101A02000000000000000000420F",
                "0111F0C101010203040000000000000000BC0F", "0111F0C102050600000000000000000000BE0F",
                "0111F0C264101A02000000000000000000420F"), params(vendorSent(from)));
    }
}
