// Stand-in for the Telink Bluetooth-mesh SDK's MeshService and, behind it, the radio and the mesh devices in range
// (their side is driven through standin.mesh.MeshDevices). Events go to the handler given to init, on the main looper.
package com.telink.ble.mesh.foundation;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.entity.AdvertisingDevice;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.OtaEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.ScanEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.foundation.parameter.BindingParameters;
import com.telink.ble.mesh.foundation.parameter.OtaParameters;
import com.telink.ble.mesh.foundation.parameter.ProvisioningParameters;
import com.telink.ble.mesh.foundation.parameter.ScanParameters;
import com.telink.ble.mesh.util.MeshLogger;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class MeshService {
    private static final String EVENT_TYPE_AUTO_CONNECT_LOGIN = "com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN";
    private static final String EVENT_TYPE_DISCONNECTED = "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED";
    private static final String EVENT_TYPE_MESH_EMPTY = "com.telink.ble.mesh.MESH_EMPTY";
    /** A scan ends after this long (main looper clock) unless stopped. */
    private static final long SCAN_TIMEOUT_MS = 10 * 1000;
    /** Firmware bytes per OTA packet. */
    private static final int OTA_PACKET = 16;

    private static final MeshService INSTANCE = new MeshService();

    private EventHandler eventHandler;
    private MeshConfiguration network;
    private boolean dleEnabled;
    private boolean scanning;
    private int scanRound;
    private int connectedAddress;

    // device side: unprovisioned devices advertising, nodes provisioned here (with their network key), messages sent
    private final List<AdvertisingDevice> advertising = new ArrayList<>();
    private final List<Node> nodes = new ArrayList<>();
    private final List<MeshMessage> sent = new ArrayList<>();

    private static class Node {
        final byte[] networkKey;
        final ProvisioningDevice device;

        Node(byte[] networkKey, ProvisioningDevice device) {
            this.networkKey = networkKey;
            this.device = device;
        }
    }

    public static MeshService getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void checkBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        MeshLogger.log("bluetooth " + (adapter != null && adapter.isEnabled() ? "enabled" : "disabled"));
    }

    /** Data length extension on or off. */
    public synchronized void resetDELState(boolean enable) {
        dleEnabled = enable;
        MeshLogger.log("DLE " + dleEnabled);
    }

    /** Keeps the network; a different network key drops the connection to the old one. */
    public synchronized void setupMeshNetwork(MeshConfiguration configuration) {
        if (connectedAddress != 0 && (configuration == null || !java.util.Arrays.equals(network.networkKey, configuration.networkKey))) {
            connectedAddress = 0;
            post(new Event<>(this, EVENT_TYPE_DISCONNECTED));
        }
        network = configuration;
    }

    /**
     * Connects to the lowest-addressed node of the network and raises the login. The nodes of the network are those
     * provisioned through this stand-in with its network key and those the configuration lists in deviceKeyMap (taken
     * as powered and in range). A network without any node raises MESH_EMPTY; without a set-up network nothing happens.
     */
    public synchronized void autoConnect(AutoConnectParameters parameters) {
        if (network == null) {
            return;
        }
        TreeSet<Integer> addresses = nodeAddresses();
        if (addresses.isEmpty()) {
            post(new Event<>(this, EVENT_TYPE_MESH_EMPTY));
            return;
        }
        connectedAddress = addresses.first();
        post(new Event<>(this, EVENT_TYPE_AUTO_CONNECT_LOGIN));
    }

    /** Sends when the network holds the message's app key (by index). */
    public synchronized boolean sendMeshMessage(MeshMessage message) {
        if (network == null || network.appKeyMap == null || network.appKeyMap.get(message.getAppKeyIndex()) == null) {
            return false;
        }
        sent.add(message);
        MeshLogger.log(String.format("sent opcode %04X to %04X", message.getOpcode(), message.getDestinationAddress()));
        return true;
    }

    /** Whether the connected node reports online status itself; the stand-in's devices do not, so the app polls. */
    public boolean getOnlineStatus() {
        return false;
    }

    /** The node the phone is connected to, 0 when not connected. */
    public synchronized int getDirectConnectedNodeAddress() {
        return connectedAddress;
    }

    /** Drops the network, the handler, the connection and any scan. */
    public synchronized void clear() {
        network = null;
        eventHandler = null;
        connectedAddress = 0;
        stopScan();
    }

    /** Reports every unprovisioned device in range, and those that start advertising, until stopScan or the timeout. */
    public synchronized void startScan(ScanParameters parameters) {
        scanning = true;
        final int round = ++scanRound;
        for (AdvertisingDevice device : advertising) {
            post(new ScanEvent(this, ScanEvent.EVENT_TYPE_DEVICE_FOUND, device));
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            synchronized (MeshService.this) {
                if (scanning && round == scanRound) {
                    scanning = false;
                    post(new ScanEvent(MeshService.this, ScanEvent.EVENT_TYPE_SCAN_TIMEOUT, null));
                }
            }
        }, SCAN_TIMEOUT_MS);
    }

    public synchronized void stopScan() {
        scanning = false;
    }

    /**
     * Provisions an advertising device into the set-up network at the given unicast address (0x0001-0x7FFF, not used by
     * a node of the network); the device gets a device key, stops advertising and becomes a node of the network.
     */
    public synchronized void startProvisioning(ProvisioningParameters parameters) {
        ProvisioningDevice device = parameters.getProvisioningDevice();
        AdvertisingDevice found = advertised(device.getDeviceUUID());
        int address = device.getUnicastAddress();
        boolean ok = network != null && found != null && address > 0 && address <= 0x7FFF && !nodeAddresses().contains(address);
        if (ok) {
            byte[] deviceKey = new byte[16];
            new SecureRandom().nextBytes(deviceKey);
            device.setDeviceKey(deviceKey);
            advertising.remove(found);
            nodes.add(new Node(network.networkKey, device));
        }
        post(new ProvisioningEvent(this, ok ? ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS
                : ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL, device));
    }

    /** Binds an app key of the network (by index) to a node of the network. */
    public synchronized void startBinding(BindingParameters parameters) {
        int address = parameters.getBindingDevice().getMeshAddress();
        int appKeyIndex = parameters.getBindingDevice().getAppKeyIndex();
        boolean ok = network != null && nodeAddresses().contains(address)
                && network.appKeyMap != null && network.appKeyMap.get(appKeyIndex) != null;
        post(new BindingEvent(this, ok ? BindingEvent.EVENT_TYPE_BIND_SUCCESS : BindingEvent.EVENT_TYPE_BIND_FAIL));
    }

    /** Writes the firmware to a node of the network packet by packet: progress events, then success; or one failure. */
    public synchronized void startOta(OtaParameters parameters) {
        int address = parameters.getMeshAddress();
        byte[] firmware = parameters.getFirmware();
        String failure = network == null ? "no mesh network set up"
                : !nodeAddresses().contains(address) ? String.format("no node at address %04X", address)
                : firmware == null || firmware.length == 0 ? "empty firmware" : null;
        if (failure != null) {
            post(new OtaEvent(this, OtaEvent.EVENT_TYPE_OTA_FAIL, 0, failure));
            return;
        }
        int progress = 0;
        for (int written = 0; written < firmware.length; ) {
            written = Math.min(written + OTA_PACKET, firmware.length);
            int now = (int) (written * 100L / firmware.length);
            if (now != progress) {
                progress = now;
                post(new OtaEvent(this, OtaEvent.EVENT_TYPE_OTA_PROGRESS, progress, null));
            }
        }
        post(new OtaEvent(this, OtaEvent.EVENT_TYPE_OTA_SUCCESS, 100,
                String.format("%d bytes written to node %04X", firmware.length, address)));
    }

    // ---- device side, reached through standin.mesh.MeshDevices ----

    /** An unprovisioned device starts advertising (a repeated UUID replaces the earlier entry). */
    public synchronized void deviceAdvertise(byte[] uuid, String mac) {
        advertising.remove(advertised(uuid));
        AdvertisingDevice device = new AdvertisingDevice();
        device.deviceUUID = uuid;
        device.macAddress = mac;
        advertising.add(device);
        if (scanning) {
            post(new ScanEvent(this, ScanEvent.EVENT_TYPE_DEVICE_FOUND, device));
        }
    }

    /** A node sends a status message to this phone (received only with a network set up). */
    public synchronized void deviceNotify(int src, int opcode, byte[] params) {
        if (network == null) {
            return;
        }
        String type = opcode == OnOffStatusMessage.OPCODE ? OnOffStatusMessage.class.getName()
                : StatusNotificationEvent.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN;
        post(new StatusNotificationEvent(this, type, new NotificationMessage(src, opcode, params)));
    }

    public synchronized List<MeshMessage> sentMessages() {
        return new ArrayList<>(sent);
    }

    public synchronized MeshConfiguration getMeshConfiguration() {
        return network;
    }

    /** Forgets the devices and the messages sent. */
    public synchronized void resetDevices() {
        advertising.clear();
        nodes.clear();
        sent.clear();
    }

    private AdvertisingDevice advertised(byte[] uuid) {
        for (AdvertisingDevice device : advertising) {
            if (java.util.Arrays.equals(device.deviceUUID, uuid)) {
                return device;
            }
        }
        return null;
    }

    private TreeSet<Integer> nodeAddresses() {
        TreeSet<Integer> addresses = new TreeSet<>();
        for (Node node : nodes) {
            if (java.util.Arrays.equals(node.networkKey, network.networkKey)) {
                addresses.add(node.device.getUnicastAddress());
            }
        }
        for (int i = 0; network.deviceKeyMap != null && i < network.deviceKeyMap.size(); i++) {
            addresses.add(network.deviceKeyMap.keyAt(i));
        }
        return addresses;
    }

    /** Delivers on the main looper to the handler given to init, unless clear or another init replaced it meanwhile. */
    private void post(final Event<String> event) {
        final EventHandler target = eventHandler;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (MeshService.this) {
                if (target != eventHandler) {
                    return;
                }
            }
            target.onEventHandle(event);
        });
    }
}
