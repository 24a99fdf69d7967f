/*
 * Shows the hotel's floors in a grid and opens RoomActivity for the chosen floor, or goes straight
 * to the room bound to this device. onCreate sets up the views, then a worker thread fills the
 * shared InterfaceBiz.mHotelInfo and signals mHandler on the main thread. The name message sets
 * the title and starts mesh setup, and the floor message builds FloorAdapter from the sorted floor
 * list. Mesh setup runs on another thread; when the app acts as server and a room matches its SN,
 * it replaces this screen with that room. Logout also runs off the main thread and closes the
 * screen only on success.
 */
package com.telink.ble.mesh.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CommonUtil;
import com.telink.ble.mesh.TelinkMeshApplication;
import com.telink.ble.mesh.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼层页面
 */

public class FloorActivity extends Activity {
    private static final String TAG = "MeshDemo";

    private TextView tvHotelName;
    private TextView btnBack;
    private Button btnLogout;

    private GridView gvFloor;

    private FloorAdapter mFloorAdapter;

    /**
     * Message codes that getHotelInfo's worker thread sends and mHandler handles; the name and
     * floor messages are independent and may arrive in either order.
     */
    private static final int MSG_SET_HOTEL_NAME = 10001;
    private static final int MSG_SET_FLOOR_INFO = 10002;


    /**
     * Created while the activity is built on the main thread, so handleMessage and posted
     * runnables run on the UI thread, where views may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_HOTEL_NAME:
                    // This message is sent only when the name is non-empty, so mesh setup in
                    // requestMeshInfo starts only for a hotel that has a name.
                    String name = InterfaceBiz.mHotelInfo.getHotelName();
                    LogUtil.i(TAG, "hotelName:  " + name);
                    tvHotelName.setText(name);
                    requestMeshInfo();
                    break;
                case MSG_SET_FLOOR_INFO:
                    showFloorData();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor_layout);
        initView();
        getHotelInfo();
    }

    private void initView() {
        this.tvHotelName = (TextView) findViewById(R.id.tv_hotel_name);
        this.btnBack = (TextView) findViewById(R.id.btn_back);
        this.btnLogout = (Button) findViewById(R.id.btn_login_out);
        this.gvFloor = (GridView) findViewById(R.id.gv_floor_list);

        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout blocks, so it runs on a new thread. The toast and finish are posted back
                // to the UI thread, and a false result leaves the screen open with no message.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean code = InterfaceBiz.logout();
                        if (code) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FloorActivity.this, "退出登录成功", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            });
                        }
                    }
                }).start();
            }
        });

        this.gvFloor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                enterRoomActivity(position);
            }
        });
    }

    private void enterRoomActivity(int position) {
        // Needs hotel info with an id and a loaded mesh. Otherwise it shows a toast asking the
        // user to restart and stays on this screen.
        if (InterfaceBiz.mHotelInfo == null || TextUtils.isEmpty(InterfaceBiz.mHotelInfo.getHotelId()) || TelinkMeshApplication.getInstance().getMeshInfo() == null) {
            Toast.makeText(FloorActivity.this, "未获取到酒店设备信息，请退出应用重试", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(FloorActivity.this, RoomActivity.class);
        // The extra carries the floor string from the adapter, for example "3", not the grid
        // position.
        intent.putExtra("floor_no", (String) mFloorAdapter.getItem(position));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (InterfaceBiz.mHotelInfo != null && CommonUtil.isNotEmpty(InterfaceBiz.mHotelInfo.getHotelName())) {
        }
    }


    /**
     * 获取mesh信息
     */
    private void requestMeshInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // initMesh gets the hotel's server-mesh flag. The room lookup below runs only
                // after it returns on this worker thread.
                TelinkMeshApplication.getInstance().initMesh(InterfaceBiz.mHotelInfo.isHasServerMeshInfo(), true, false);
                // On the server device, its SN picks its room. A match opens RoomActivity with
                // both floor and room and finishes this screen, skipping the floor grid. With no
                // match the grid stays.
                if (TelinkMeshApplication.getInstance().isServer() && TelinkMeshApplication.getInstance().getMeshInfo() != null) {
                    RoomInfo roomInfo = InterfaceBiz.getRoomInfoBySn(TelinkMeshApplication.getInstance().getSn());
                    if (roomInfo != null) {
                        Intent intent = new Intent();
                        intent.setClass(FloorActivity.this, RoomActivity.class);
                        intent.putExtra("floor_no", roomInfo.getFloorNo());
                        intent.putExtra("room_no", roomInfo.getRoomNo());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }).start();
    }

    private void getHotelInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fills InterfaceBiz.mHotelInfo. Each later step checks it again because the fetch
                // may leave it null or partly empty.
                InterfaceBiz.getHotelList();
                if (InterfaceBiz.mHotelInfo != null) {
                    if (CommonUtil.isNotEmpty(InterfaceBiz.mHotelInfo.getHotelName())) {
                        mHandler.sendEmptyMessage(MSG_SET_HOTEL_NAME);
                    }
                    // The room list is fetched only when there is a hotel id. The floor message is
                    // sent after that call returns, so showFloorData reads the state it leaves.
                    if (CommonUtil.isNotEmpty(InterfaceBiz.mHotelInfo.getHotelId())) {
                        InterfaceBiz.getRoomList();
                        mHandler.sendEmptyMessage(MSG_SET_FLOOR_INFO);
                    }
                }
            }
        }).start();
    }

    private void showFloorData() {
        // Without a non-empty floor list the grid keeps its previous adapter and nothing is
        // focused.
        if (InterfaceBiz.mHotelInfo != null && CommonUtil.isNotEmpty(InterfaceBiz.mHotelInfo.getFloorList())) {
            mFloorAdapter = new FloorAdapter(this, InterfaceBiz.mHotelInfo.getFloorList());
            gvFloor.setAdapter(mFloorAdapter);
            if (TelinkMeshApplication.getInstance().isServer()) {
                // On the server device, the first cell gets focus 500 ms later so key navigation
                // starts there. The delay gives the grid time to lay out; if it has not,
                // getChildAt(0) is null and the catch absorbs the failure.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gvFloor.getChildAt(0).requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only logs the focused view; key handling is left to the default dispatch.
        View currentFocus = getCurrentFocus();
        Log.i("xxxx", "currentFocus:  " + currentFocus);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Items are the floor strings as given, and item ids are their positions.
     */
    class FloorAdapter extends BaseAdapter {

        Context mContext;
        List<String> floorList;

        public FloorAdapter(Context context, List floorList) {
            this.mContext = context;
            // A null list becomes empty, so getCount returns 0 instead of throwing.
            this.floorList = floorList != null ? floorList : new ArrayList<String>();
        }

        @Override
        public int getCount() {
            return floorList.size();
        }

        @Override
        public Object getItem(int position) {
            return floorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(mContext).inflate(R.layout.gv_floor_item_layout, null);
            TextView tvFloor = (TextView) view.findViewById(R.id.tv_floor_item);
            String floorName = floorList.get(position);
            // Appends the floor suffix, so "3" is shown as "3楼".
            tvFloor.setText(floorName + "楼");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag set below, so the click opens the floor this
                    // view was built for.
                    int position = (int) v.getTag();

                    enterRoomActivity(position);
                }
            });
            view.setTag(position);
            return view;
        }
    }
}
