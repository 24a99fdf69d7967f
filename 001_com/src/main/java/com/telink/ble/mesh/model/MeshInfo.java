/*
 * Serializable mesh state: the net and app key lists, the provisioned nodes, the IV index, the
 * sequence number, the local address and the next address to hand out. createNewMesh puts random
 * 16-byte keys at index 0 of each list, and addRoomKeys appends room keys at the next index.
 * setCurrentNetKey and setCurrentAppKey pick which keys convertToConfiguration passes to the mesh
 * SDK. saveOrUpdate writes the whole object with Java serialization and load reads it back. The
 * current keys are transient, so they are null after a load until they are set again.
 */
package com.telink.ble.mesh.model;

import android.content.Context;
import android.util.SparseArray;

import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.util.Arrays;
import com.valvilin.tool.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 酒店的 mesh 信息：每个房间的 net key / app key（下标从 1 开始，0 为本 mesh 自己生成的密钥）、
 * 所有节点和本机地址。以文件形式保存，并上传到云端、从云端下载。
 */
public class MeshInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "MeshDemo";

    public static final String FILE_NAME = "com.telink.ble.mesh.STORAGE";

    /**
     * Keys are only appended, with their index equal to the list size at that moment, so a key's
     * index always equals its position. convertToConfiguration relies on this when it calls
     * appKeyList.get(index).
     */
    public List<Key> netKeyList = new ArrayList<>();
    public List<Key> appKeyList = new ArrayList<>();
    public List<NodeInfo> nodes = new ArrayList<>();
    public int ivIndex = 0;
    public int sequenceNumber = 0;
    /**
     * The provisioner's own address. Provisioned nodes start at provisionIndex 0x0002.
     */
    public int localAddress = 0x0001;
    /** 下一个可分配的节点地址 */
    public int provisionIndex = 0x0002;

    /** 当前房间的密钥，只在本机使用，不保存 */
    private transient byte[] currentNetKey;
    private transient byte[] currentAppKey;

    /**
     * Holds its name, bytes and index. getKey returns the stored array itself, so writing to that
     * array changes the key.
     */
    public static class Key implements MeshKey, Serializable {
        private static final long serialVersionUID = 1L;
        private final String name;
        private final byte[] key;
        private final int index;

        public Key(String name, byte[] key, int index) {
            this.name = name;
            this.key = key;
            this.index = index;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public byte[] getKey() {
            return key;
        }

        @Override
        public int getIndex() {
            return index;
        }
    }

    public static MeshInfo createNewMesh() {
        MeshInfo meshInfo = new MeshInfo();
        // Produces two independent 16-byte keys, the 128-bit key size that Bluetooth mesh uses.
        SecureRandom random = new SecureRandom();
        byte[] netKey = new byte[16];
        byte[] appKey = new byte[16];
        random.nextBytes(netKey);
        random.nextBytes(appKey);
        meshInfo.netKeyList.add(new Key("Default Net Key", netKey, 0));
        meshInfo.appKeyList.add(new Key("Default App Key", appKey, 0));
        return meshInfo;
    }

    /**
     * 加入房间的密钥，已有的密钥不重复加入
     */
    public void addRoomKeys(String roomNo, String netKeyHex, String appKeyHex) {
        // Matches on key bytes, not on the room number, so a room whose keys are already in the
        // lists adds nothing. For example, with the default key at 0 and room A's key at 1, room
        // B's new key is added at index 2.
        if (findKey(netKeyList, Arrays.hexToBytes(netKeyHex)) == null) {
            netKeyList.add(new Key(roomNo, Arrays.hexToBytes(netKeyHex), netKeyList.size()));
        }
        if (findKey(appKeyList, Arrays.hexToBytes(appKeyHex)) == null) {
            appKeyList.add(new Key(roomNo, Arrays.hexToBytes(appKeyHex), appKeyList.size()));
        }
    }

    public void setCurrentNetKey(String netKeyHex) {
        // Passing null clears the choice, so convertToConfiguration falls back to the key at index
        // 0.
        currentNetKey = netKeyHex == null ? null : Arrays.hexToBytes(netKeyHex);
    }

    public void setCurrentAppKey(String appKeyHex) {
        currentAppKey = appKeyHex == null ? null : Arrays.hexToBytes(appKeyHex);
    }

    private static Key findKey(List<Key> keys, byte[] key) {
        // A null key never matches anything, so unset current keys are treated as not found.
        if (key != null) {
            for (Key item : keys) {
                if (java.util.Arrays.equals(item.getKey(), key)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 当前 app key 在本 mesh 密钥中的下标；0 表示房间的密钥与 mesh 信息不匹配
     */
    public int getDefaultAppKeyIndex() {
        // Returns 0 both when no app key is chosen and when the chosen key is not in appKeyList.
        // Either way the mesh's own default key is used.
        Key key = findKey(appKeyList, currentAppKey);
        return key == null ? 0 : key.getIndex();
    }

    public int getOnlineCountInAll() {
        int count = 0;
        for (NodeInfo node : nodes) {
            if (node.getOnOff() != NodeInfo.ON_OFF_STATE_OFFLINE) {
                count++;
            }
        }
        return count;
    }

    public NodeInfo getDeviceByMeshAddress(int meshAddress) {
        for (NodeInfo node : nodes) {
            if (node.meshAddress == meshAddress) {
                return node;
            }
        }
        return null;
    }

    public MeshConfiguration convertToConfiguration() {
        Key netKey = findKey(netKeyList, currentNetKey);
        if (netKey == null) {
            // Falls back to the default net key when the current net key is unset or unknown.
            netKey = netKeyList.get(0);
        }
        int appKeyIndex = getDefaultAppKeyIndex();
        MeshConfiguration configuration = new MeshConfiguration();
        configuration.netKeyIndex = netKey.getIndex();
        configuration.networkKey = netKey.getKey();
        configuration.appKeyMap = new SparseArray<>();
        // Only one app key is passed on, the one at the chosen index. The index is valid because
        // it comes from findKey or is 0.
        configuration.appKeyMap.put(appKeyIndex, appKeyList.get(appKeyIndex).getKey());
        configuration.ivIndex = ivIndex;
        configuration.sequenceNumber = sequenceNumber;
        configuration.localAddress = localAddress;
        configuration.deviceKeyMap = new SparseArray<>();
        // Device keys are keyed by mesh address. A later node with the same address replaces an
        // earlier one.
        for (NodeInfo node : nodes) {
            configuration.deviceKeyMap.put(node.meshAddress, node.deviceKey);
        }
        return configuration;
    }

    /**
     * 保存到应用的 files 目录，返回文件路径
     */
    public String saveOrUpdate(Context context) {
        // Overwrites the same file on every save. A write error is only logged, and the path is
        // returned either way.
        File file = new File(context.getFilesDir(), FILE_NAME);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(this);
        } catch (Exception e) {
            LogUtil.e(TAG, "save mesh info error:  " + e);
        }
        return file.getAbsolutePath();
    }

    public static MeshInfo load(String path) {
        // Any exception, including a missing file or a class that does not match, gives null.
        // initMesh then keeps whatever mesh it already had.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return (MeshInfo) in.readObject();
        } catch (Exception e) {
            LogUtil.e(TAG, "load mesh info error:  " + e);
            return null;
        }
    }
}
