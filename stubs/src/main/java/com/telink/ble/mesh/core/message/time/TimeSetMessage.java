// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.core.message.time;

import com.telink.ble.mesh.core.message.MeshMessage;

/** Time Set (opcode 0x5C), answered by Time Status (0x5D). */
public class TimeSetMessage extends MeshMessage {
    public static final int OPCODE = 0x5C;
    public static final int STATUS_OPCODE = 0x5D;

    /**
     * Parameters (10 bytes, little-endian): TAI seconds (5), subsecond (1), uncertainty (1),
     * time authority and TAI-UTC delta (2, left 0), time zone offset (1, as the caller encodes it).
     */
    public static TimeSetMessage getSimple(int destinationAddress, int appKeyIndex, long taiSeconds, int zoneOffset, int rspMax) {
        byte[] params = new byte[10];
        for (int i = 0; i < 5; i++) {
            params[i] = (byte) (taiSeconds >> (8 * i));
        }
        params[9] = (byte) zoneOffset;
        TimeSetMessage message = new TimeSetMessage();
        message.setDestinationAddress(destinationAddress);
        message.setAppKeyIndex(appKeyIndex);
        message.setOpcode(OPCODE);
        message.setParams(params);
        message.setResponseOpcode(STATUS_OPCODE);
        message.setResponseMax(rspMax);
        message.setAck(true);
        return message;
    }
}
