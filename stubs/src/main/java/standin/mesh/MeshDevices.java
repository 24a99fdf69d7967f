// Stand-in for the Bluetooth-mesh devices in range of the phone, behind the Telink mesh SDK stand-in
// (com.telink.ble.mesh.foundation.MeshService): what a real device would start, for runs and tests to call.
package standin.mesh;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.foundation.MeshService;

import java.util.List;

public final class MeshDevices {
    private MeshDevices() {
    }

    /** An unprovisioned device comes into range: an ongoing or later scan finds it, provisioning can take it. */
    public static void advertise(byte[] uuid, String mac) {
        MeshService.getInstance().deviceAdvertise(uuid, mac);
    }

    /**
     * A node sends a status to the phone: a StatusNotificationEvent of type OnOffStatusMessage's class name for
     * Generic OnOff Status (0x8204, present on/off = params[0]), else EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN.
     */
    public static void notifyStatus(int src, int opcode, byte[] params) {
        MeshService.getInstance().deviceNotify(src, opcode, params);
    }

    /** Every message the phone sent into its network, oldest first. */
    public static List<MeshMessage> sent() {
        return MeshService.getInstance().sentMessages();
    }

    /** The network the phone has set up, or null. */
    public static MeshConfiguration network() {
        return MeshService.getInstance().getMeshConfiguration();
    }

    /** Forgets all devices and sent messages, and clears the phone's SDK (network, handler, connection, scan). */
    public static void reset() {
        MeshService.getInstance().resetDevices();
        MeshService.getInstance().clear();
    }
}
