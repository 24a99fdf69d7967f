/*
 * Shows the rooms of one floor in a grid and opens RoomInfoActivity for a tapped room while
 * Bluetooth is on. The rooms come from InterfaceBiz.mHotelInfo's floor-to-room map, looked up by
 * the "floor_no" extra. onCreate finds the views first, then loads the data and fills the grid,
 * then asks for Bluetooth to be switched on. When the application runs as a server, the first cell
 * gets focus after 500 ms, and a "room_no" extra skips the grid: that room opens at once and this
 * screen finishes.
 */
package com.telink.ble.mesh.biz;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CommonUtil;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.demo.R;

import java.util.ArrayList;
import java.util.List;

public class RoomActivity extends Activity {

    private static final String TAG = "MeshDemo";
    private TextView tvHotelName, btnBack, tvFloorName;
    private String floorNo, roomNo;
    private GridView gvRoom;
    private FloorAdapter mRoomAdapter;
    private Handler mHandler;
    /**
     * Null when the device has no Bluetooth adapter, and every use checks for that.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_layout);
        initView();
        // initData writes to the views found by initView and sets the bluetoothAdapter that
        // checkBluetoothEnable reads, so the order of these three calls matters.
        initData();
        checkBluetoothEnable();
    }

    private void initData() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = new Handler();
        // The floor number is the key into the floor-to-room map; a key with no list gives an
        // empty grid, since the adapter replaces a null list with an empty one.
        floorNo = getIntent().getStringExtra("floor_no");
        roomNo = getIntent().getStringExtra("room_no");
        showFloorData();
    }

    private void initView() {
        tvHotelName = findViewById(R.id.tv_hotel_name);
        btnBack = findViewById(R.id.btn_back);
        tvFloorName = findViewById(R.id.tv_floor_name);
        gvRoom = findViewById(R.id.gv_room_list);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        gvRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                enterRoomInfo(position);
            }
        });
    }

    private void enterRoomInfo(int pos) {
        // Only an adapter that is already on opens the room; otherwise the toast asks the user to
        // turn Bluetooth on.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // The grid position indexes the adapter's RoomInfo list directly.
            RoomInfo roomInfo = (RoomInfo) mRoomAdapter.getItem(pos);
            Intent intent = new Intent(RoomActivity.this, RoomInfoActivity.class);
            intent.putExtra("room_no", roomInfo.getRoomNo());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(RoomActivity.this, "蓝牙未打开，请打开蓝牙", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 检测手机蓝牙是否打开
     */
    private void checkBluetoothEnable() {
        if (bluetoothAdapter == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // enable() returning true only means the switch-on has begun; the adapter may not be
            // on yet when the toast shows.
            if (bluetoothAdapter.enable()) {
                Toast.makeText(RoomActivity.this,"蓝牙打开成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RoomActivity.this,"蓝牙打开失败，请手动打开蓝牙", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showFloorData() {
        tvFloorName.setText(floorNo + "楼");
        LogUtil.i(TAG, "floorNo:  " + floorNo);
        if (InterfaceBiz.mHotelInfo != null) {
            tvHotelName.setText(InterfaceBiz.mHotelInfo.getHotelName());
            if (CommonUtil.isNotEmpty(InterfaceBiz.mHotelInfo.getFloor_room_map())) {
                // The map holds one room list per floor, selected here by the floor string.
                mRoomAdapter = new FloorAdapter(this, InterfaceBiz.mHotelInfo.getFloor_room_map().get(floorNo));
                gvRoom.setAdapter(mRoomAdapter);
                if (TelinkMeshApplication.getInstance().isServer()) {
                    // getChildAt(0) is null while the grid has no child views, for example on an
                    // empty floor, and the catch absorbs the exception that follows.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                gvRoom.getChildAt(0).requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            }
        }
        if (TelinkMeshApplication.getInstance().isServer()) {
            // A room number in the intent goes straight to that room's details, and finish()
            // removes this screen from the back stack.
            if (CommonUtil.isNotEmpty(roomNo)) {
                Intent intent = new Intent(this, RoomInfoActivity.class);
                intent.putExtra("room_no", roomNo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
    }


    /**
     * Supplies one grid cell per RoomInfo, labelled with its room number; a raw List is accepted
     * and null becomes an empty list.
     */
    class FloorAdapter extends BaseAdapter {
        Context mContext;
        List<RoomInfo> roomList;

        public FloorAdapter(Context mContext, List roomList) {
            this.mContext = mContext;
            this.roomList = roomList == null ? new ArrayList<RoomInfo>() : roomList;
        }

        @Override
        public int getCount() {
            return roomList.size();
        }

        @Override
        public Object getItem(int i) {
            return roomList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new cell is inflated on every call and the recycled view is not reused.
            view = LayoutInflater.from(mContext).inflate(R.layout.gv_floor_item_layout, null);
            ((TextView) view.findViewById(R.id.tv_floor_item)).setText(roomList.get(i).getRoomNo());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the position stored below, so a tap on the cell opens the same
                    // room as the grid's item listener.
                    int pos = (int) view.getTag();
                    enterRoomInfo(pos);
                }
            });
            view.setTag(i);
            return view;
        }
    }

}
