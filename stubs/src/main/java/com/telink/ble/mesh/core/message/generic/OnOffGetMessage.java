// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.MeshMessage;

/** Generic OnOff Get (opcode 0x8201, no parameters), answered by Generic OnOff Status. */
public class OnOffGetMessage extends MeshMessage {
    public static final int OPCODE = 0x8201;

    public static OnOffGetMessage getSimple(int destinationAddress, int appKeyIndex, int rspMax) {
        OnOffGetMessage message = new OnOffGetMessage();
        message.setDestinationAddress(destinationAddress);
        message.setAppKeyIndex(appKeyIndex);
        message.setOpcode(OPCODE);
        message.setParams(new byte[0]);
        message.setResponseOpcode(OnOffStatusMessage.OPCODE);
        message.setResponseMax(rspMax);
        message.setAck(true);
        return message;
    }
}
