/*
 * Gathers shared constants: integer message codes grouped by feature, broadcast action strings,
 * package and service names, app-type and app-change codes, and file paths. Most fields are final.
 * The paths under the app files directory are plain statics that initCachePath fills from a
 * Context, so initCachePath has to run before any of them are read. Values repeat across groups,
 * for example USER_APP, MQTT_FULLSCREEN and APP_CHANGE_TYPE_ADD are all 1, so a value only has
 * meaning together with the group it belongs to.
 */
package com.telink.ble.mesh.biz;

import android.content.Context;
import android.os.Environment;

import com.valvilin.tool.log.LogUtil;

import java.io.File;

/**
 * Every member is static, so the class is used without creating instances.
 */
public class MessageModel {

    // ota
    public static final int MSG_DOWNLOAD_PRECENT_REFRESH = 0x1000001;
    /**
     * The OTA codes form one sequence, 0x1000001 to 0x1000009, with the storage-specific download
     * failure last.
     */
    public static final int MSG_DOWNLOAD_COMPELETE = 0x1000002;
    public static final int MSG_INSTALL_COMPELETE = 0x1000003;
    public static final int MSG_DWONLOAD_FAIL = 0x1000004;
    public static final int MSG_INSTALL_FAILED = 0x1000005;
    public static final int MSG_INSTALL_APK = 0x1000006;
    public static final int MSG_GET_APP_UPGRADE_SUCCESS = 0x1000007;
    public static final int MSG_UPLOAD_LOG_SUCCESS = 0x1000008;
    public static final int MSG_DWONLOAD_FAIL_NO_STORAGE = 0x1000009;

    // login common
    public static final int MSG_TIME_TICK = 0x600001;
    /**
     * These codes use several unrelated prefixes, and the 0x22000x block continues at the end of
     * the class, so a new code has to be checked against every field here for clashes, not only
     * against its neighbours.
     */
    public static final int MSG_LOCAL_APP_CHANGED = 0x300001;
    public static final int MSG_LOCAL_APP_HIDE = 0x300002;
    public static final int MSG_GET_BOOT_ADVER = 0x2100001;
    public static final int MSG_DELETE_OLD_ADVER_FILE = 0x2000001;
    public static final int MSG_USER_APP_ADD = 0x220002;// 添加用户app列表数据
    public static final int MSG_QRCODE_RESULT = 0x220003;// 二维码识别成功
    public static final int MSG_QRCODE_REQUEST = 0x220004;
    public static final int MSG_HOTEL_INFO_ROOM_NO = 0x220005;
    public static final int MSG_RETRY_SET_AP = 0x220009;
    public static final int MSG_GET_SERVICE_HOST_SUCCESS = 0x220010;
    public static final int MSG_HANDLE_APP_CHANGED = 0x220001;// 更新APP列表
    public static final int MSG_HANDLE_START_BOOT_APP = 0x230001;// 启动开机启动app列表
    public static final int MSG_UPDATE_BACKGROUND = 0x210005;
    public static final int MSG_GET_SYSTEM_HEART = 0x1300001;

    /**
     * Small consecutive codes 9 to 21; no other constant in this class has a value in that range.
     */
    public static final int MSG_POWER_STATUS = 9;
    public static final int MSG_POWER_LEVEL = 10;
    public static final int MSG_MEDIA_VOLURME = 11;// 媒体音量
    public static final int MSG_MIC_VOLURME = 12;//Mic 音量
    public static final int MSG_ID_1_MIC_LEVEL = 13;// Mic Level
    public static final int MSG_ID_1_LOW_POWER = 14;// 超低或者微功耗模式
    public static final int MSG_ID_1_AUTO_MUTE = 15;//自动静音
    public static final int MSG_BT = 16;//bt
    public static final int MSG_LINEIN = 17;
    public static final int MSG_IIS = 18;//iis
    public static final int MSG_DSP = 19;//dsp
    public static final int MSG_BLUE = 20;
    public static final int MSG_GOTOSLEEP = 21;
    public static final int MSG_GET_ROM_ANIMATION_SUCCESS = 0x1600001;
    public static final String MEDIA_PACKAGE = "com.lzui.media";// 多媒体
    public static final String PLUGIN_PACKAGE = "com.sys.plugin";

    // screenshot
    public static final int MSG_START_SCREENSHOT_BULR = 0x1400001;
    public static final int MSG_SCREENSHOT_BLUR_SUCCESS = 0x1400002;

    // view scroll
    public static final int MSG_UNZIP_ASSEST_IMAGES = 0x900001;
    public static final int MSG_SCROLLVIEW_START = 0x900002;
    public static final int MSG_SCROLLVIEW_END = 0x900003;
    public static final int MSG_VIEWPAGER_ARROW_SCROLL = 0x1100001;

    //idex page
    public static final int ID_SCHEDULER_TASK = 0xffffff;
    public static final int MSG_GET_SHOW_DATA_SUCCESS = 0x200002;
    public static final int MSG_GET_SHOW_DATA_FAILED = 0x200003;
    public static final int MSG_GET_SHOW_DATA_DEALY = 0x200004;
    public static final int MSG_GET_SHOW_PAGE_DATA_SUCCESS = 0x210004;
    public static final int MSG_GET_APP_ALBUM_DATA_SUCCESS = 0x1500001;
    public static final int MSG_GET_APP_ALBUM_DATA_FAILED = 0x1500002;
    public static final int MSG_GET_SYS_HOST_SUCCESS = 0x1900001;
    public static final int MSG_GET_SYS_HOST_FAIL = 0x1900002;

    // refulst view
    public static final int MSG_REFULST_OTHER_VIEWS = 0x700001;
    public static final int MSG_START_OTHER_VIEWS = 0x700002;
    public static final int MSG_REFLUSH_INDEX_VIEW = 0x700003;
    public static final int MSG_REFLUSH_VIEW_FORCE = 0x700004;
    public static final int MSG_REQUEST_VIEW_FOCUS = 0x700005;

    // weather
    public static final int MSG_GET_WEATHER_DATA_SUCCESS = 0x400001;
    public static final int MSG_GET_WEATHER_DATA_FAILED = 0x400002;

    // waltpaper change
    public static final int MSG_LOAD_IMAGES_AT_FIXED_TIME_AND_LOCATION = 0x800005;
    /**
     * The wallpaper codes are declared out of order, but their values run from 0x800001 to
     * 0x800006 with none repeated.
     */
    public static final int MSG_PAUSE_PLAY_IMAGE_OR_VIDEO = 0x800004;
    public static final int MSG_CHAGE_IMAGES_AT_FIXED_TIME_AND_LOCATION = 0x800006;
    public static final int MSG_START_PLAY_IMAGE_OR_VIDEO = 0x800003;
    public static final int MSG_START_LOAD_ALL_TAB_IMAGES = 0x800002;
    public static final int MSG_START_LOAD_CURRENT_TAB_IMAGES = 0x800001;

    // system time
    public static final int MSG_GET_LOCAL_DATA_COMPLETED = 0x200001;
    public static final int MSG_GET_HIDE_MAIN_VIEW = 0x200005;

    // network check
    public static final int MSG_NOT_NET_UNCONNECTED_DIALOG_SIX = 0x500007;
    /**
     * The network codes run from 0x500001 to 0x500007 and are declared in descending order.
     */
    public static final int MSG_DISMISS_NET_UNCONNECTED_DIALOG = 0x500006;
    public static final int MSG_SHOW_NET_UNCONNECTED_DIALOG = 0x500005;
    public static final int MSG_ETHERNET_UNCONNECTED = 0x500004;
    public static final int MSG_ETHERNET_CONNECTED = 0x500003;
    public static final int MSG_WIFI_UNCONNECTED = 0x500002;
    public static final int MSG_WIFI_CONNECTED = 0x500001;
    /**
     * Actions are matched as exact strings, so senders and receivers must use the same text.
     */
    public static final String LOCATION_CHANGED_ACTION = "com.lz.m02.BD_LOCATION_CHANGED";
    public static final String TIME_SUCCESS_ACTION = "com.lz.m02.TIME_SUCCESS";
    // sxb new message
    public static final int MSG_GET_SXB_NEW_MESSAGE = 0x1200001;
    public static final String SXB_NEW_MESSAGE_ACTION = "sxb.new.message";
    public static final String WEICHAT_COMMING_ACTION = "weichat.comming";
    public static final String WEICHAT_NEW_MESSAGE_ACTION = "weichat.new.message";

    public static final String SXB_APK_NOTICE_ACTION = "SHIXIAOBAO_NOTICE_INFO_ACTION";

    public static final String TV_YUYIN_SMARTHOME = "tv.yuyin.SMARTHOME";

    // BD NetConnection
    public static final String BD_NET_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    // PPPOE NetConnection
    public static final String PPPOE_STATE_CHANGED_ACTION = "android.net.pppoe.PPPOE_STATE_CHANGED";

    // viewpager item label
    public static final String TAG_FOOD = "tag_food";
    public static final String TAG_POP = "tag_pep";
    public static final String TAG_CURE = "tag_cure";
    public static final String TAG_FUN = "tag_fun";
    public static final String PRODUCT_COMMING_ACTION = "product.comming";
    public static final String MQTT_COMMING_ACTION = "mqtt_comming_action";
    public static final String MQTTPUSH_RECEIVER_ACTION = "com.lz.m02.mqttpush.receiver";
    // 外设状态通知
    public static final String TELECONTROLLER_CONNECTED_ACTION = "com.valvilin.telecontroller.connected";
    public static final String TELECONTROLLER_DISCONNECTED_ACTION = "com.valvilin.telecontroller.disconnected";
    public static final int MSG_SDCARD_FULL = 0x1800001;
    public static final int MSG_SCROLL_END_VIDEO_CHECK = 0x1700003;
    public static final int MSG_HINT_VIEW_SHOW = 0x1700001;
    public static final int MSG_HINT_VIEW_DISMISS = 0x1700002;
    /**
     * MQTT display modes 1 to 4, whose values overlap the app-type and app-change codes below.
     */
    public static final int MQTT_FULLSCREEN = 1;
    public static final int MQTT_RIGHTBOTTOM = 2;
    public static final int MQTT_MARQUEE = 3;
    public static final int MQTT_ADUPDATE = 4;
    public static final String SDCARD_FULL_MESSAGE_ACTION = "com.valvilin.launcher.space.notenough";
    public static final String WECHAT_PACKAGE = "com.lz.wechat";
    public static final String SETTING_PACKAGE = "com.lzui.setting";
    public static final String OPERATE_LOG_NAME = "operate.log";
    /**
     * Set only by initCachePath, to the same directory as APP_FILE_DIR; it is null until then.
     */
    public static String CACHE_PATH;// 文件存储根目录
    /**
     * Private; code outside this class reads the same directory through CACHE_PATH.
     */
    private static String APP_FILE_DIR;// 文件存储根目录
    public static String LOGFILE_PATH;// 日志输出的路径
    /**
     * Evaluated at class load while APP_FILE_DIR is still null, so by Java string concatenation it
     * starts as null/layout.json; initCachePath recomputes this field and LAYOUT_DATA_PATH from
     * the real directory.
     */
    public static String LAYOUT_PATH = APP_FILE_DIR + "/layout.json";
    public static String LAYOUT_DATA_PATH = APP_FILE_DIR + "/layout_data.json";
    /**
     * App-type codes: unknown 0, user 1, system 2, updated system app 4.
     */
    public final static int SYSTEM_APP = 2;
    public final static int SYSTEM_UPDATE_APP = 4;
    public final static int UNKNOW_APP = 0;
    public final static int USER_APP = 1;

    public static final String MSH_PACKAGE = "com.tv.meishi8";
    public static final String MSH_SERVICE_NAME = "com.tv.meishi8.service.XiriCommandService";
    public static final String KW_FOOD = "kw";
    public static final int GET_XIRI_COMMADN_SUCCESS = 12306;
    public static final int GET_XIRI_COMMADN_FAIL = 12307;

    //apps change
    public static final int APP_CHANGE_TYPE_ADD = 1;
    public static final int APP_CHANGE_TYPE_REMOVED = 2;
    public static final int APP_CHANGE_TYPE_REPLACED = 3;
    public static final int APP_CHANGE_TYPE_CHANGED = 4;
    public static final int APP_CHANGE_TYPE_REPLACE_ICON = 5;
    public static final int APP_CHANGE_TYPE_REMOVE_ICON = 6;
    public static final int APP_CHANGE_TYPE_ADD_ICON = 7;
    /**
     * Read once, when the class first loads; KEY_SD_PATH, APK_DOWNLOAD_PATH and
     * ADVERTISEMENT_FILE_PATH are built from it, and initCachePath does not recompute them.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory()
            .getPath();
    /**
     * Ends with a separator, giving <external storage>/LZUI/; initCachePath creates this
     * directory.
     */
    public static final String KEY_SD_PATH = SDCARD_PATH + File.separator + "LZUI" + File.separator;
    public static final String lZ_TPAU01_MEDIAVOLUME = "lz.tpau01.mediavolume";
    public static final String lZ_TPAU01_MONITOR = "lz.tpau01.monitor";
    public static String BOOT_ANIMATION_PATH = "/data/bootanimation";

    /**
     * A fixed absolute path, independent of the paths that initCachePath sets from the Context.
     */
    public static final String DATA_PATH = "/data/data/hs.launcher";
    public static String APK_DOWNLOAD_PATH = SDCARD_PATH + "/launcher/download/";
    /**
     * Nested under APK_DOWNLOAD_PATH, so it ends in /launcher/download/adver/ with a trailing
     * slash.
     */
    public static String ADVERTISEMENT_FILE_PATH = APK_DOWNLOAD_PATH + "adver/";
    public static String ADVERTISEMENT_PATH;
    public static String FILTER_PATH;
    public static String DOWNLOAD_CACHE_PATH;
    public static String DOWNLOAD_PATH;

    /**
     * Has to run before any context-based path is read. Example: with a files directory F,
     * LOGFILE_PATH becomes F/launcher.log and DOWNLOAD_PATH becomes F/download with no trailing
     * slash, while DOWNLOAD_CACHE_PATH becomes F/launcher/cache/ with one, so callers join file
     * names to them differently.
     */
    public static void initCachePath(Context context) {
        APP_FILE_DIR = context.getApplicationContext().getFilesDir().getAbsolutePath();
        CACHE_PATH = APP_FILE_DIR;
        LOGFILE_PATH = CACHE_PATH + "/launcher.log";
        LAYOUT_PATH = APP_FILE_DIR + "/layout.json";
        LAYOUT_DATA_PATH = APP_FILE_DIR + "/layout_data.json";
        DOWNLOAD_PATH = CACHE_PATH + "/download";
        DOWNLOAD_CACHE_PATH = CACHE_PATH + "/launcher/cache/";
        ADVERTISEMENT_PATH = CACHE_PATH + "/adver.json";
        FILTER_PATH = CACHE_PATH + "/filter.json";
        LogUtil.i("cache_path:" + CACHE_PATH + ",interPath:" + APP_FILE_DIR);

        // Creates KEY_SD_PATH with any missing parent directories; this is the only place in the
        // class that touches the file system.
        new File(KEY_SD_PATH).mkdirs();
    }

    /**
     * These codes fill the 0x220007 and 0x220008 gap between MSG_HOTEL_INFO_ROOM_NO and
     * MSG_RETRY_SET_AP, and the 0x210000x pair continues after MSG_GET_BOOT_ADVER.
     */
    public static final int MSG_CHECK_VIDEO_NET_RECONNECT = 0x220008;
    public static final int MSG_DOWNLOAD_BG_FAILED = 0x220007;
    public static final int MSG_UPDATE_BADGE = 0x2100003;
    public static final int MSG_GET_PAGE_UPDATE_REQUEST = 0x2100002;
}
