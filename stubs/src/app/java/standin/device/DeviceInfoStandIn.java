/*
 * Stand-in for the device-information system service (bound by action com.lzui.idevice.impl,
 * packages com.lzui.devicecheck and hs.device.info), which the app reaches through its AIDL contract
 * com.lzui.device.aidl.IDevice in DeviceInfoMgr, DeviceInfoMgrDs and DeviceInfoBiz. It answers
 * each getter from the values it is given.
 */
package standin.device;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lzui.device.aidl.IDevice;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class DeviceInfoStandIn extends IDevice.Stub {
    /** Keys of the values: sn, apprresult, boardName, gdid, ic, mac, wifiMac, model, osVersion, reserved, softwareVersion. */
    private final Map<String, String> values;

    public DeviceInfoStandIn(Map<String, String> values) {
        this.values = new HashMap<>(values);
    }

    /** Answers every bind of the service's intents in this Robolectric application with this binder. */
    public void bindFor(Application app) {
        for (String pkg : new String[]{"com.lzui.devicecheck", "hs.device.info"}) {
            Intent intent = new Intent("com.lzui.idevice.impl").setPackage(pkg);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(pkg, pkg + ".DeviceService"), this);
        }
    }

    @Override
    public String getSn() {
        return values.get("sn");
    }

    @Override
    public String getApprresult() {
        return values.get("apprresult");
    }

    @Override
    public String getBoardName() {
        return values.get("boardName");
    }

    @Override
    public String getGDID() {
        return values.get("gdid");
    }

    @Override
    public String getIC() {
        return values.get("ic");
    }

    @Override
    public String getMac() {
        return values.get("mac");
    }

    @Override
    public String getWifiMac() {
        return values.get("wifiMac");
    }

    @Override
    public String getModel() {
        return values.get("model");
    }

    @Override
    public String getOsVersion() {
        return values.get("osVersion");
    }

    @Override
    public String getReserved() {
        return values.get("reserved");
    }

    @Override
    public String getSoftwareVersion() {
        return values.get("softwareVersion");
    }
}
