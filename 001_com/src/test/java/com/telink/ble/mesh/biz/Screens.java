package com.telink.ble.mesh.biz;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.telink.ble.mesh.AppTestSupport;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.model.MeshInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.telink.ble.mesh.ui.RoomTestSupport.next;
import static org.junit.Assert.assertTrue;

/** The installer's way through the screens, as the job tests of this package take it. */
class Screens {

    /** The launcher screen, built as the launcher starts it. */
    static LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in with the name and password typed and the login button clicked; the floors screen it opens. */
    static FloorActivity login(String user, String pwd) throws InterruptedException {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        return next(login, FloorActivity.class).setup().get();
    }

    /** Floors screen after login, with its floors and the mesh info newly loaded (created or downloaded). */
    static FloorActivity floors() throws InterruptedException {
        MeshInfo before = TelinkMeshApplication.getInstance().getMeshInfo();
        FloorActivity floors = login("installer", "mesh2024");
        assertTrue(AppTestSupport.waitFor(() -> count(floors, R.id.gv_floor_list) > 0
                && TelinkMeshApplication.getInstance().getMeshInfo() != before));
        return floors;
    }

    /** Room info of the room, reached from the floors screen through its floor; its keys are shown. */
    static ActivityController<RoomInfoActivity> roomInfo(FloorActivity floors, String floor, String roomNo) throws InterruptedException {
        assertTrue(tap(floors, R.id.gv_floor_list, floor + "楼"));
        RoomActivity rooms = next(floors, RoomActivity.class).setup().get();
        assertTrue(tap(rooms, R.id.gv_room_list, roomNo));
        ActivityController<RoomInfoActivity> room = next(rooms, RoomInfoActivity.class).setup();
        assertTrue(AppTestSupport.waitFor(() -> text(room.get(), R.id.tv_net_key).startsWith("netkey: ")));
        return room;
    }

    /** Taps the item of a grid whose cell shows the text; false when none does. */
    static boolean tap(Activity activity, int gridId, String text) {
        AdapterView<?> grid = activity.findViewById(gridId);
        for (int i = 0; i < grid.getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (text.equals(((TextView) cell.findViewById(R.id.tv_floor_item)).getText().toString())) {
                return grid.performItemClick(cell, i, i);
            }
        }
        return false;
    }

    static int count(Activity activity, int gridId) {
        AdapterView<?> grid = activity.findViewById(gridId);
        return grid.getAdapter() == null ? 0 : grid.getCount();
    }

    /** What the cells of a grid show, in order. */
    static List<String> cells(Activity activity, int gridId, int textId) {
        AdapterView<?> grid = activity.findViewById(gridId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(activity, gridId); i++) {
            texts.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
