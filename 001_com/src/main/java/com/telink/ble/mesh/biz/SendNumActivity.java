/*
 * Lets an operator send numbering commands over the Bluetooth mesh by tapping numbers in two
 * grids, gv_floor_list and gv_thermostat_list. onCreate wires the views, then showFewData fills
 * the grids with 1–20 and 100–104, and two extra buttons widen them to 1–99 and 100–119. A tap
 * passes the number, and whether it came from the second grid, to sendNumCmd, which builds a hex
 * frame. sendCmd turns the frame into a MeshMessage through StartClient.assembleMessage, hands it
 * to MeshService and shows a toast with the result.
 */
package com.telink.ble.mesh.biz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvilin.tool.log.LogUtil;
import com.valvilin.tool.util.CommonUtil;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.demo.R;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.util.Arrays;

import java.util.ArrayList;
import java.util.List;

public class SendNumActivity extends Activity {
    private static final String TAG = "MeshDemo";

    private TextView tvHotelName;
    private TextView btnBack;
    private GridView gvFloor;
    private Button btnQuitNum;
    /**
     * Backs the first grid's adapter and is read by the inner Adapter; widening the grid replaces
     * the list instead of changing it in place.
     */
    private List<String> numList;
    private FloorAdapter mFloorAdapter;
    /**
     * Backs the second grid's adapter; it too is replaced, not changed in place, when the grid is
     * widened.
     */
    private List<String> numThList;
    private ThFloorAdapter mThFloorAdapter;
    private GridView thFloor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_num_layout);
        // initView must run first because showFewData sets adapters on the grid fields that
        // initView assigns; reversing the calls would dereference null grids.
        initView();
        showFewData();
    }

    private void initView() {
        tvHotelName = (TextView) findViewById(R.id.tv_hotel_name);
        btnBack = (TextView) findViewById(R.id.btn_back);
        gvFloor = (GridView) findViewById(R.id.gv_floor_list);
        thFloor = (GridView) findViewById(R.id.gv_thermostat_list);
        btnQuitNum = (Button) findViewById(R.id.btn_send_all_config);
        btnQuitNum.setText("退出编码");
        findViewById(R.id.tv_version).setVisibility(View.GONE);
        // InterfaceBiz.mHotelInfo is static state that must already be non-null when this activity
        // opens, or this line throws.
        tvHotelName.setText(InterfaceBiz.mHotelInfo.getHotelName());
        btnBack.setOnClickListener(new View .OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        thFloor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Concatenating "" turns the Object from getItem into its number string; true
                // marks a tap on the second grid, which changes the frame layout in sendNumCmd.
                sendNumCmd(CommonUtil.toInt(mThFloorAdapter.getItem(position) + ""),true);
            }
        });
        gvFloor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendNumCmd(CommonUtil.toInt(mFloorAdapter.getItem(position) + ""),false);
            }
        });
        btnQuitNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fixed frame sent unchanged; unlike the grid taps, no number is inserted into it.
                String cmd = "0111F0BB00000000000000000000000000AB0F";
                sendCmd(cmd);
            }
        });

        findViewById(R.id.btn_to_many_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloorData();
            }
        });
        findViewById(R.id.btn_to_many_thermostat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThFloorData();
            }
        });
    }

    /**
     * Builds a frame from two hex fields: str1 is the number itself and str2 is the number plus an
     * offset that depends on the grid. For example, num=5 from the first grid gives str1 "05",
     * str2 "7a" and data "0111F1F401058609" + "7aF3F4".
     */
    private void sendNumCmd(int num, boolean isWk){
        String str1 = Integer.toHexString(num);
        // The offset 0x75 is 117, so the first grid's range 1–99 maps to 118–216 (0x76–0xD8),
        // which is always two hex digits.
        String str2 =Integer.toHexString(Integer.parseInt("75",16) + num);
        if (isWk) {
            // The second grid uses an offset of 119 instead. For example, num=100 gives 219, so
            // str2 is "db" and the frame is "0111F1F402648709DBF3F4".
            str2 =Integer.toHexString(num + 119);
        }
        // Padding is needed only for numbers below 16 (5 becomes "05"). str2 never needs it for
        // grid numbers, because its smallest value, 118, is already "76".
        if (str1.length() < 2){
            str1 = "0" + str1;
        }
        LogUtil.i(TAG,"sendNumCmd num:  "+num+";  str1:  "+str1+";  str2:  "+str2);
        String data = "0111F1F401"+str1+"8609"+str2+"F3F4";
        if (isWk){
            // Only this branch upper-cases str2; the first grid's frame keeps the lowercase hex
            // from Integer.toHexString.
            data = "0111F1F402"+str1+"8709"+str2.toUpperCase()+"F3F4";
        }

        LogUtil.i(TAG,"sendNumCmd data:  "+data);

        sendCmd(data);
    }

    /**
     * 发送蓝牙消息
     *
     * @param text 十六进制指令
     */
    private void sendCmd(String text){
        // Any exception thrown while converting the hex or sending is only printed, so no toast
        // appears in that case.
        try {
            MeshMessage meshMessage = StartClient.assembleMessage(Arrays.hexToBytes(text));
            if (meshMessage == null)
                return;

            // The toast shows only the boolean returned here, not any reply from a device.
            boolean sendSuccess = MeshService.getInstance().sendMeshMessage(meshMessage);
            String info = String.format("send message: opcode -- %04X params -- %s", meshMessage.getOpcode(), Arrays.bytesToHexString(meshMessage.getParams()));
            if (!sendSuccess) {
                info += " -> failed";
                Toast.makeText(this,"发送失败",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this,"发送成功",Toast.LENGTH_SHORT).show();
            }
            LogUtil.i(TAG,"sendNumCmd send msg:  "+info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Sets the initial, shorter ranges: 1–20 for the first grid and 100–104 for the second. Both
     * grids are made visible.
     */
    private void showFewData(){
        numList = new ArrayList<>();
        for (int i=0;i < 20 ;i++){
            numList.add(String.valueOf(i+1));
        }

        numThList = new ArrayList<>();
        for (int i=100;i < 105 ;i++){
            numThList.add(String.valueOf(i));
        }
        mFloorAdapter = new FloorAdapter(this,numList);
        gvFloor.setAdapter(mFloorAdapter);
        gvFloor.setVisibility(View.VISIBLE);

        mThFloorAdapter = new ThFloorAdapter(this,numThList);
        thFloor.setAdapter(mThFloorAdapter);
        thFloor.setVisibility(View.VISIBLE);
    }

    /**
     * Installs a new adapter over 1–99. The loop bound of 100 is exclusive, so 100 itself stays in
     * the second grid's range.
     */
    private void showFloorData(){
        numList = new ArrayList<>();
        for (int i=1;i < 100 ;i++){
            numList.add(String.valueOf(i));
        }
        mFloorAdapter = new FloorAdapter(this,numList);
        gvFloor.setAdapter(mFloorAdapter);
    }
    /**
     * Installs a new adapter over 100–119 for the second grid.
     */
    private void showThFloorData(){
        numThList = new ArrayList<>();
        for (int i=100;i < 120 ;i++){
            numThList.add(String.valueOf(i));
        }
        mThFloorAdapter = new ThFloorAdapter(this,numThList);
        thFloor.setAdapter(mThFloorAdapter);
    }

    /**
     * Keeps the given list by reference, and replaces null with an empty list so that getCount
     * returns 0 rather than throwing.
     */
    class FloorAdapter extends BaseAdapter {

        Context mContext;

        List<String> floorList;

        public FloorAdapter(Context context, List list) {
            mContext = context;
            floorList = list == null ? new ArrayList<String>() : list;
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


            // Inflates a fresh row on every call. The tag holds the number string, but the click
            // handlers read the number from getItem, not from the tag.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.gv_num_item_layout, null);
            TextView btnFloor = itemView.findViewById(R.id.tv_floor_item);
            btnFloor.setText("编号"+floorList.get(position));
            btnFloor.setTag(floorList.get(position));
            return itemView;
        }
    }

    /**
     * Same logic as FloorAdapter; a separate instance type backs the second grid, whose taps use
     * the thermostat frame layout.
     */
    class ThFloorAdapter extends BaseAdapter {

        Context mContext;

        List<String> floorList;

        public ThFloorAdapter(Context context, List list) {
            mContext = context;
            floorList = list == null ? new ArrayList<String>() : list;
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


            View itemView = LayoutInflater.from(mContext).inflate(R.layout.gv_num_item_layout, null);
            TextView btnFloor = itemView.findViewById(R.id.tv_floor_item);
            btnFloor.setText("编号"+floorList.get(position));
            btnFloor.setTag(floorList.get(position));
            return itemView;
        }
    }



    /**
     * Reads the activity's numList field on every call, so it reflects whichever list showFewData
     * or showFloorData assigned last.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root_view = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.gv_num_item_layout, parent, false);
            return new ViewHolder(root_view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.text.setText("编号"+numList.get(position));
        }

        @Override
        public int getItemCount() {
            return numList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView text;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.tv_floor_item);
            }
        }
    }
}
