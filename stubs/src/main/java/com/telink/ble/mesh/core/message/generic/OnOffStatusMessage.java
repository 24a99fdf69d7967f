// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.core.message.generic;

/** Generic OnOff Status (opcode 0x8204): present on/off, then optional target and remaining time. */
public class OnOffStatusMessage {
    public static final int OPCODE = 0x8204;
    private final byte presentOnOff;

    public OnOffStatusMessage(byte[] params) {
        presentOnOff = params[0];
    }

    public byte getPresentOnOff() {
        return presentOnOff;
    }
}
