// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.core.message;

import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;

/** A message a node sent to this phone. */
public class NotificationMessage {
    private final int src;
    private final int opcode;
    private final byte[] params;

    public NotificationMessage(int src, int opcode, byte[] params) {
        this.src = src;
        this.opcode = opcode;
        this.params = params;
    }

    public int getSrc() {
        return src;
    }

    public int getOpcode() {
        return opcode;
    }

    public byte[] getParams() {
        return params;
    }

    /** The parsed status message of a known opcode (an OnOffStatusMessage), else null. */
    public Object getStatusMessage() {
        return opcode == OnOffStatusMessage.OPCODE ? new OnOffStatusMessage(params) : null;
    }
}
