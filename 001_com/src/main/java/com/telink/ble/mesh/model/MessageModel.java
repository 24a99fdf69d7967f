/*
 * Holds device command frames as hex-encoded strings, one public static final constant per action,
 * grouped by the device they drive: appliances and rotation, scene modes, air conditioner, TV,
 * curtains, lights, service pause, forced curtain control and window screening. There are no
 * methods and no instance state, so a caller picks a constant and does any hex-to-byte conversion
 * and sending itself. Each value is a compile-time constant, so the compiler copies it into every
 * class that uses it, and a changed value here only takes effect in those classes after they are
 * recompiled. Each string has an even number of hex digits and so converts to exactly half that
 * many bytes.
 */
package com.telink.ble.mesh.model;

/**
 * 描述:消息model类
 */
public class MessageModel {
    /**
     * 厂商配置
     */
    public static final String MSG_OTHER_SET_POWER_CLEAR = "F1F400000409F2F3F4";

    /**
     * 应用配置
     */
    public static final String MSG_CLEAR_CONFIGURATION = "F06A6B6C0000000000000000000000310F";     //撤销且清空配置
    /**
     * These two frames are 30 hex digits long and convert to 15 bytes, while most frames in this
     * class are 34 digits and convert to 17 bytes; MSG_OTHER_SET_POWER_CLEAR above is 18 digits,
     * or 9 bytes, so any check that expects one fixed frame length has to allow all three sizes.
     */
    public static final String MSG_OTHER_SET_POWER_ON = "F0B3002D000000000000000000D00F";       //电器开电源
    public static final String MSG_OTHER_SET_POWER_OFF = "F0B3000F000000000000000000B20F";       //电器关电源

    /**
     * Each forced-rotation and network-exit constant is a complete frame with no placeholder to
     * fill in, so callers send the string unchanged.
     */
    public static final String MSG_FORCED_FORWARD_ROTATION = "F06A6B1A0000000000000000000000DF0F";          //强制正转
    public static final String MSG_FORCED_SWITCHING_OF_STEERING = "F06A6B6D0000000000000000000000320F";       //强制切换转向
    public static final String MSG_FORCED_REVERSAL_ROTATION = "F06A6B1B0000000000000000000000E00F";         //强制反转
    public static final String MSG_FORCED_STOP = "F06A6B1C0000000000000000000000E10F";                     //强制停止
    public static final String MSG_FORCE_NETWORK_EXIT = "F06A6B6E0000000000000000000000330F";      //强制退网
    /**
     * The eight scene modes each get their own full frame rather than sharing one frame with a
     * mode parameter, so adding a mode means adding a new constant.
     */
    public static final String MSG_MODE_BRIGHT = "F0DD33010000000000000001000000020F";            //明亮模式
    public static final String MSG_MODE_SLEEP = "F0DD32010000000000000001000000010F";             //睡眠模式
    public static final String MSG_MODE_RECEPTION = "F0DD34010000000000000001000000030F";         //接待模式
    public static final String MSG_MODE_VIEWING_FILM = "F0DD35010000000000000001000000040F";      //观影模式
    public static final String MSG_MODE_READ = "F0DD36010000000000000001000000050F";              //阅读模式
    public static final String MSG_MODE_WARM = "F0DD37010000000000000001000000060F";              //打开温输模式
    public static final String MSG_MODE_IN = "F0DD38010000000000000001000000070F";                //回家模式
    public static final String MSG_MODE_OUT = "F0DD39010000000000000001000000080F";               //离家模式
    public static final String MSG_AIR_MATCHING = "F0A501000000000000000000000000960F";
    /**
     * Power, operating mode and fan speed are separate frames, and this class has no frame that
     * sets several of them at once; with only these constants, heat at medium speed takes two
     * frames, MSG_AIR_CONDITION_HEAT and MSG_AIR_CONDITION_MEDIUM_SPEED.
     */
    public static final String MSG_AIR_CONDITION_OPEN = "F055010100000000000000030000004A0F";    //开机
    public static final String MSG_AIR_CONDITION_CLOSE = "F055010200000000000000030000004B0F";   //关机
    public static final String MSG_AIR_CONDITION_HEAT = "F055000001010000000000030000004A0F";    //制热
    public static final String MSG_AIR_CONDITION_COLD = "F055000001020000000000030000004B0F";    //制冷
    public static final String MSG_AIR_CONDITION_VENTILATE = "F055000001030000000000030000004C0F"; //通风
    public static final String MSG_AIR_CONDITION_SLOW_SPEED = "F055000000000000010100030000004A0F";       //慢速
    public static final String MSG_AIR_CONDITION_MEDIUM_SPEED = "F055000000000000010200030000004B0F";     //中速
    public static final String MSG_AIR_CONDITION_QUICK_SPEED = "F055000000000000010300030000004C0F";      //快速
    /**
     * The setpoint constants cover whole degrees from 16 through 32, which is 32 - 16 + 1 = 17
     * frames; a requested value such as 15, 33 or a half degree has no frame here, so code that
     * maps a number to one of these needs to clamp or reject it first.
     */
    public static final String MSG_AIR_CONDITION_16 = "F05500000000011000000003000000590F"; //16°C
    public static final String MSG_AIR_CONDITION_17 = "F055000000000111000000030000005A0F"; //17°C
    public static final String MSG_AIR_CONDITION_18 = "F055000000000112000000030000005B0F"; //18°C
    public static final String MSG_AIR_CONDITION_19 = "F055000000000113000000030000005C0F"; //19°C
    public static final String MSG_AIR_CONDITION_20 = "F055000000000114000000030000005D0F"; //20°C
    public static final String MSG_AIR_CONDITION_21 = "F055000000000115000000030000005E0F"; //21°C
    public static final String MSG_AIR_CONDITION_22 = "F055000000000116000000030000005F0F"; //22°C
    public static final String MSG_AIR_CONDITION_23 = "F05500000000011700000003000000600F"; //23°C
    public static final String MSG_AIR_CONDITION_24 = "F05500000000011800000003000000610F"; //24°C
    public static final String MSG_AIR_CONDITION_25 = "F05500000000011900000003000000620F"; //25°C
    public static final String MSG_AIR_CONDITION_26 = "F05500000000011A00000003000000630F"; //26°C
    public static final String MSG_AIR_CONDITION_27 = "F05500000000011B00000003000000640F"; //27°C
    public static final String MSG_AIR_CONDITION_28 = "F05500000000011C00000003000000650F"; //28°C
    public static final String MSG_AIR_CONDITION_29 = "F05500000000011D00000003000000660F"; //29°C
    public static final String MSG_AIR_CONDITION_30 = "F05500000000011E00000003000000670F"; //30°C
    public static final String MSG_AIR_CONDITION_31 = "F05500000000011F00000003000000680F"; //31°C
    public static final String MSG_AIR_CONDITION_32 = "F05500000000012000000003000000690F"; //32°C

    public static final String MSG_TV_MATCHING = "F0A502000000000000000000000000970F";

    /**
     * The TV controls only step: each frame moves the channel or the volume by one step, and no
     * frame sets a channel or a level directly.
     */
    public static final String MSG_TV_OPEN = "F0DD4101000000000000000B123400600F"; //TV开机
    public static final String MSG_TV_CLOSE = "F0DD4102000000000000000B123400610F"; //TV关机
    public static final String MSG_TV_PREVIOUS = "F0DD4103000000000000000B123400620F"; //TV上一频道
    public static final String MSG_TV_NEXT = "F0DD4104000000000000000B123400630F"; //TV下一频道
    public static final String MSG_TV_VOLUME_UP = "F0DD4105000000000000000B123400640F"; //TV音量加
    public static final String MSG_TV_VOLUME_DOWN = "F0DD4106000000000000000B123400650F"; //TV音量减

    /**
     * Only the ten single digits 0 through 9 have frames, so an int digit d can be mapped to its
     * constant by indexing an array of these ten in order, and a value outside 0..9 has no frame.
     */
    public static final String MSG_TV_NUM_0 = "F0DD4110000000000000000B1234006F0F"; //TV数字0
    public static final String MSG_TV_NUM_1 = "F0DD4111000000000000000B123400700F"; //TV数字1
    public static final String MSG_TV_NUM_2 = "F0DD4112000000000000000B123400710F"; //TV数字2
    public static final String MSG_TV_NUM_3 = "F0DD4113000000000000000B123400720F"; //TV数字3
    public static final String MSG_TV_NUM_4 = "F0DD4114000000000000000B123400730F"; //TV数字4
    public static final String MSG_TV_NUM_5 = "F0DD4115000000000000000B123400740F"; //TV数字5
    public static final String MSG_TV_NUM_6 = "F0DD4116000000000000000B123400750F"; //TV数字6
    public static final String MSG_TV_NUM_7 = "F0DD4117000000000000000B123400760F"; //TV数字7
    public static final String MSG_TV_NUM_8 = "F0DD4118000000000000000B123400770F"; //TV数字8
    public static final String MSG_TV_NUM_9 = "F0DD4119000000000000000B123400780F"; //TV数字9

    /**
     * The curtain frames, like the window screening ones below, spell hex letters in lower case
     * ("F0dd") where other groups use upper case; byte conversion is unaffected if the parser
     * accepts both cases, but a direct String.equals between frames is case-sensitive.
     */
    public static final String MSG_CURTAINS_OPEN = "F0dd500100000000000000010000001F0F";     // 窗帘开
    public static final String MSG_CURTAINS_STOP = "F0dd50030000000000000001000000210F";     // 窗帘停
    public static final String MSG_CURTAINS_CLOSED = "F0dd51010000000000000001000000200F";   // 窗帘关
    public static final String MSG_CURTAINS_STEERING_SWITCHING = "F0dd50050001000000000001000000240F"; // 窗帘转向切换;
    public static final String MSG_CURTAINS_MOTOR_RESET = "F0dd50050003000000000001000000260F";        // 窗帘电机复位;
    public static final String MSG_CURTAINS_SLOW_SETTING = "F0dd50050006000000000001000000290F";       // 窗帘慢速设置;
    public static final String MSG_CURTAINS_MEDIUM_SPEED_SETTING = "F0dd500500070000000000010000002A0F";  // 窗帘中速设置;
    public static final String MSG_CURTAINS_QUICK_SETTINGS = "F0dd500500080000000000010000002B0F";        // 窗帘速度快设置;
    public static final String MSG_CURTAINS_SCREEN_SWITCHING = "F0dd5005000C0000000000010000002F0F";      // 窗帘上下关切换;

    /**
     * The curtain network exit frame differs from MSG_FORCE_NETWORK_EXIT and from
     * MSG_WINDOW_SCREENING_EXIT_THE_NETWORK, so none of the three can stand in for another.
     */
    public static final String MSG_CURTAINS_EXIT_THE_NETWORK = "F0dd5005000E000000000001000000310F"; // 窗帘强制退网;

    /**
     * Each light and the vent have an open and close pair with no toggle frame, so to toggle, the
     * caller has to pick open or close itself.
     */
    public static final String MSG_BATHROOM_LIGHT_OPEN = "F0DD0B010000000000000001000000DA0F";      //卫生间灯开
    public static final String MSG_BATHROOM_LIGHT_CLOSE = "F0DD0B020000000000000001000000DB0F";     //卫生间灯关
    public static final String MSG_VENTILATOR_OPEN = "F0DD0C010000000000000001000000DB0F";          //通风口开
    public static final String MSG_VENTILATOR_CLOSE = "F0DD0C020000000000000001000000DC0F";         //通风口关
    public static final String MSG_CORRIDOR_LIGHT_OPEN = "F0DD0A010000000000000001000000D90F";       //走廊灯开
    public static final String MSG_CORRIDOR_LIGHT_CLOSE = "F0DD0A020000000000000001000000DA0F";      //走廊灯关
    public static final String MSG_LIGHT_STRIP_OPEN = "F0DD1C010000000000000001000000EB0F";        //灯带开
    public static final String MSG_LIGHT_STRIP_CLOSE = "F0DD1C020000000000000001000000EC0F";       //灯带关

    public static final String MSG_SPOTLIGHTS_OPEN = "F0DD15010000000000000001000000E40F";          //射灯开
    public static final String MSG_SPOTLIGHTS_CLOSE = "F0DD15020000000000000001000000E50F";         //射灯关

    /**
     * These two hold different strings from MSG_CURTAINS_OPEN and MSG_CURTAINS_CLOSED, so the two
     * pairs are not interchangeable even though both open or close a curtain.
     */
    public static final String MSG_OPEN_CURTAIN = "F0DD50010000000000000006000000240F";              //开启窗帘
    public static final String MSG_CLOSE_CURTAIN = "F0DD51010000000000000006000000250F";             //关闭窗帘

    /**
     * Service pause comes in six fixed choices: no service, one use, ten uses, one month, two
     * months and permanent; any other duration has no frame here.
     */
    public static final String MSG_EMPOWER_STOP_USE = "F0E1E2E30000000000000000000000960F";             //暂不服务
    public static final String MSG_EMPOWER_STOP_USE_ONE_MONTH = "F0E1E2E300780000000000000000000E0F";                  //暂停1月服务
    public static final String MSG_EMPOWER_STOP_USE_TWO_MONTH = "F0E1E2E300F0000000000000000000860F";                  //暂停2月服务
    public static final String MSG_EMPOWER_STOP_USE_TEN = "F0E1E2E30028000000000000000000BE0F";                        //暂停10次服务
    public static final String MSG_EMPOWER_STOP_USE_ONE = "F0E1E2E300040000000000000000009A0F";                        //暂停1次服务
    public static final String MSG_EMPOWER_STOP_USE_ALWAYS = "F0E1E2E39999000000000000000000C80F";                     //永久暂停服务

    /**
     * The ten forced-control frames carry the suffixes 150 through 159 in both their names and
     * their comments, so a lookup by that number has to map each of 150..159 to its constant
     * explicitly.
     */
    public static final String MSG_STRONG_CUTTING_CURTAIN_150 = "F06A6B000000000000000000000000C50F";               //强切窗帘开150
    public static final String MSG_STRONG_CUTTING_CURTAIN_151 = "F06A6B010000000000000000000000C60F";               //强切窗帘开151
    public static final String MSG_STRONG_CUTTING_CURTAIN_ASSISTANT_152 = "F06A6B020000000000000000000000C70F";          //强切窗纱开152
    public static final String MSG_STRONG_CUTTING_WINDOW_SCREENING_ASSISTANT_153 = "F06A6B030000000000000000000000C80F";         //强切窗纱开153
    public static final String MSG_STRONG_CUTTING_CURTAIN_154 = "F06A6B040000000000000000000000C90F";               //强切窗帘停154
    public static final String MSG_STRONG_CUTTING_CURTAIN_155 = "F06A6B050000000000000000000000CA0F";               //强切窗帘启用lock155
    public static final String MSG_STRONG_CUTTING_CURTAIN_156 = "F06A6B060000000000000000000000CB0F";               //强切窗帘释放lock156
    public static final String MSG_STRONG_CUTTING_WINDOW_SCREENING_157 = "F06A6B070000000000000000000000CC0F";           //强切窗纱启用lock157
    public static final String MSG_STRONG_CUTTING_WINDOW_SCREENING_158 = "F06A6B080000000000000000000000CD0F";          //强切窗纱释放lock158
    public static final String MSG_STRONG_CUTTING_WINDOW_SCREENING_159 = "F06A6B090000000000000000000000CE0F";           //强切窗纱停159


    /**
     * 窗纱命令
     */
    public static final String MSG_WINDOW_SCREENING_OPEN = "F0dd52010000000000000001000000210F";     //窗纱开
    /**
     * The window screening group mirrors the curtain group name for name, with ten frames each,
     * but every string differs from its curtain counterpart, so the two groups cannot share
     * constants.
     */
    public static final String MSG_WINDOW_SCREENING_STOP = "F0dd52030000000000000001000000230F";     //窗纱停
    public static final String MSG_WINDOW_SCREENING_CLOSED = "F0dd53010000000000000001000000220F";   //窗纱关
    public static final String MSG_WINDOW_SCREENING_STEERING_SWITCHING = "F0dd52050001000000000001000000260F"; // 窗纱转向切换;
    public static final String MSG_WINDOW_SCREENING_MOTOR_RESET = "F0dd52050003000000000001000000280F";        // 窗纱电机复位;
    public static final String MSG_WINDOW_SCREENING_SLOW_SETTING = "F0dd520500060000000000010000002B0F";       // 窗纱慢速设置;
    public static final String MSG_WINDOW_SCREENING_MEDIUM_SPEED_SETTING = "F0dd520500070000000000010000002C0F";  // 窗纱中速设置;
    public static final String MSG_WINDOW_SCREENING_QUICK_SETTINGS = "F0dd520500080000000000010000002D0F";        // 窗纱速度快设置;
    /**
     * This frame is the counterpart of MSG_CURTAINS_SCREEN_SWITCHING, although the two names cross
     * over, with each one naming the other device.
     */
    public static final String MSG_WINDOW_SCREENING_CURTAIN_SWITCHING = "F0dd5205000C000000000001000000310F";      // 窗纱上下关切换;
    public static final String MSG_WINDOW_SCREENING_EXIT_THE_NETWORK = "F0dd5205000E000000000001000000330F";        // 窗纱强制退网;


}
