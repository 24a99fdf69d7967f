/*
 * Lists the numbered device configurations of one room and sends them over the mesh, either one at
 * a time on tap or all in sequence. The room is fetched from InterfaceBiz by the "room_no" extra.
 * showData fills the grid from the keys of the room's confMap straight away, and getConfigData
 * then reloads the room through InterfaceBiz.getTerminalConf on a worker thread and redraws it.
 * Each send puts "0111" in front of the configuration hex, builds a MeshMessage with
 * StartClient.assembleMessage and passes it to MeshService. isSending keeps a second send-all from
 * starting while one is running.
 */
package com.telink.ble.mesh.biz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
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
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.model.ConfigInfo;
import com.telink.ble.mesh.util.Arrays;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendConfigActivity extends Activity {

    private static final String TAG = "MeshDemo";
    private TextView tvHotelName, btnBack;
    private Button btn_to_many_thermostat, btnSendAll;
    private GridView gvFloor;
    private RoomInfo mRoomInfo;
    private TextView textView, textView3, textView4, textView_wkq;
    private TextView tvVersion;
    private FloorAdapter mFloorAdapter;
    private Map<Integer, String> confMap;
    /**
     * Keys of the room's confMap in the map's iteration order; the grid and sendAllConfig both
     * read it, and each showData replaces it.
     */
    private List<Integer> numList;
    /**
     * Volatile because the worker thread clears it while taps on the UI thread read it.
     */
    private volatile boolean isSending = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_num_layout);
        initView();
        // Every later step reads mRoomInfo; initView runs first and reads only
        // InterfaceBiz.mHotelInfo.
        mRoomInfo = InterfaceBiz.getRoomInfoByRoomNo(getIntent().getStringExtra("room_no"));
        showData();
        getConfigData();
    }

    private void initView() {
        tvHotelName = findViewById(R.id.tv_hotel_name);
        btnBack = findViewById(R.id.btn_back);
        gvFloor = findViewById(R.id.gv_floor_list);
        gvFloor.setVisibility(View.VISIBLE);
        // 配置下载版本号
        tvVersion = findViewById(R.id.tv_version);
        tvVersion.setVisibility(View.VISIBLE);
        tvHotelName.setText(InterfaceBiz.mHotelInfo.getHotelName());

        btnSendAll = findViewById(R.id.btn_send_all_config);
        btnSendAll.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_to_many_switch).setVisibility(View.GONE);
        textView = findViewById(R.id.switch_number_issued);
        textView.setText("下发配置: ");
        textView3 = findViewById(R.id.text_3);
        textView4 = findViewById(R.id.text_4);
        textView_wkq = findViewById(R.id.thermostat_number_issued);
        btn_to_many_thermostat = findViewById(R.id.btn_to_many_thermostat);
        textView3.setVisibility(View.GONE);
        textView4.setVisibility(View.GONE);
        textView_wkq.setVisibility(View.GONE);
        btn_to_many_thermostat.setVisibility(View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnSendAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 下发全部配置
                sendAllConfig();
            }
        });
        gvFloor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter item is a configuration number, used as the key into the room's
                // confMap.
                ConfigInfo config = mRoomInfo.getConfMap().get(mFloorAdapter.getItem(position));
                String cmd = config.getConf();
                LogUtil.i(TAG, "onItemClick pos:  " + position + "; cmd:  " + cmd);
                if (sendConfig(cmd)) {
                    Toast.makeText(SendConfigActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SendConfigActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 发送全部配置
     */
    private void sendAllConfig() {
        // An empty or null list sends nothing and starts no thread, and so does a tap while a
        // send is still running.
        if (CommonUtil.isNotEmpty(numList) && !isSending) {
            isSending = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each item is sent, then the thread waits 3000 ms before its toast, so four
                    // items take about 12 seconds.
                    for (Integer item: numList) {
                        final ConfigInfo config = mRoomInfo.getConfMap().get(item);
                        final boolean result = sendConfig(config.getConf());
                        SystemClock.sleep(3000);
                        // A closed screen ends the send: no further configuration, no toast.
                        if (isFinishing()) {
                            break;
                        }
                        // The toast is posted to the UI thread because this loop runs on a worker
                        // thread; item is the current loop value, captured for the toast text.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result) {
                                    Toast.makeText(SendConfigActivity.this, "发送编号 " + item + "配置成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SendConfigActivity.this, "发送编号 " + item + "配置失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                    // Cleared after the loop ends, whether it finished or broke early, so a new
                    // send-all can start.
                    isSending = false;
                }
            }).start();
        }
    }

    private void showData() {
        Map<Integer, ConfigInfo> confMap = mRoomInfo.getConfMap();
        // The keys are copied into a new list, so the grid keeps this order even if the map
        // changes later.
        numList = new ArrayList<>(confMap.keySet());
        mFloorAdapter = new FloorAdapter(SendConfigActivity.this, numList);
        gvFloor.setAdapter(mFloorAdapter);
        if (confMap != null && confMap.size() > 0) {
            // The version label is taken from the configuration of the first key in the list.
            Log.i(TAG, "config version:  " + confMap.get(numList.get(0)).getVer());
            tvVersion.setText("版本号：" + confMap.get(numList.get(0)).getVer());
        }
    }

    private void getConfigData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This call blocks, so it runs off the UI thread, and showData then re-reads the
                // room's confMap on the UI thread.
                InterfaceBiz.getTerminalConf(mRoomInfo);
                SendConfigActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showData();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true only when sendMeshMessage returns true; a null message from assembleMessage or
     * any exception, such as input that is not hex, gives false. For example, cmd "A0B1" becomes
     * "0111A0B1", which is the bytes 01 11 A0 B1.
     */
    private boolean sendConfig(String cmd) {
        boolean result = false;
        String data = "0111" + cmd;
        LogUtil.i(TAG, "sendNumCmd data:  " + data);
        try {
            MeshMessage meshMessage = StartClient.assembleMessage(Arrays.hexToBytes(data));
            if (meshMessage != null) {
                String info;
                result = MeshService.getInstance().sendMeshMessage(meshMessage);
                // %04X pads the opcode to four hex digits, so 0x11 is logged as "0011".
                info = String.format("send message: opcode -- %04X params -- %s",
                        meshMessage.getOpcode(), Arrays.bytesToHexString(meshMessage.getParams()));
                if (!result) {
                    info += " -> failed";
                    result = false;
                } else {
                    result = true;
                }
                LogUtil.i(TAG, "sendNumCmd send msg:  " + info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Supplies one grid cell per configuration number, labelled with a device-type prefix chosen
     * from the number's range.
     */
    class FloorAdapter extends BaseAdapter {
        Context mContext;
        List<String> floorList;

        public FloorAdapter(Context mContext, List floorList) {
            this.mContext = mContext;
            this.floorList = floorList == null ? new ArrayList<String>() : floorList;
        }

        @Override
        public int getCount() {
            return floorList.size();
        }

        @Override
        public Object getItem(int i) {
            return floorList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(mContext).inflate(R.layout.gv_num_item_layout, null);
            String prefixName = "编号";
            String idNum = String.valueOf(floorList.get(i));
            LogUtil.i(TAG, "getView: " + idNum);
            // The ranges are checked in order, and the first one that matches sets the prefix: 105
            // falls in 100–119 and shows the thermostat prefix followed by 105. Numbers outside
            // every range, such as 0, 210–225 or anything above 240, keep the generic prefix.
            if (Integer.parseInt(idNum) >= 1 && Integer.parseInt(idNum) <= 99) {
                prefixName = "开关面板编号";
            } else if (Integer.parseInt(idNum) >=100 && Integer.parseInt(idNum) <= 119) {
                prefixName = "温控器编号";
            } else if (Integer.parseInt(idNum) >=120 && Integer.parseInt(idNum) <= 139) {
                prefixName = "红外转发编号";
            } else if (Integer.parseInt(idNum) >=140 && Integer.parseInt(idNum) <= 149) {
                prefixName = "窗帘控制器编号";
            } else  if (Integer.parseInt(idNum) >= 150 && Integer.parseInt(idNum) <= 159) {
                prefixName = "窗帘电机编号";
            } else if (Integer.parseInt(idNum) >= 160 && Integer.parseInt(idNum) <= 169) {
                prefixName = "取点开关编号";
            } else  if (Integer.parseInt(idNum) >= 170 && Integer.parseInt(idNum) <= 179) {
                prefixName = "人体红外编号";
            } else  if (Integer.parseInt(idNum) >= 180 && Integer.parseInt(idNum) <= 189) {
                prefixName = "门磁编号";
            } else if (Integer.parseInt(idNum) >= 190 && Integer.parseInt(idNum) <= 195) {
                prefixName = "采集器";
            } else  if (Integer.parseInt(idNum) >= 196 && Integer.parseInt(idNum) <= 199) {
                prefixName = "电子门牌编号";
            } else if (Integer.parseInt(idNum) >= 200 && Integer.parseInt(idNum) <= 209) {
                prefixName = "调色模块";
            } else if (Integer.parseInt(idNum) >= 226 && Integer.parseInt(idNum) <= 240) {
                prefixName = "10V调光编号";
            }
            ((TextView) view.findViewById(R.id.tv_floor_item)).setText(prefixName + String.valueOf(floorList.get(i)));
            return view;
        }
    }

}
