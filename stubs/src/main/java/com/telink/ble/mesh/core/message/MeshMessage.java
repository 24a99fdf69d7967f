// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.core.message;

import com.telink.ble.mesh.core.networking.AccessType;

/** An access message to send: destination, opcode, parameters and how it is sent. */
public class MeshMessage {
    private int destinationAddress;
    private int opcode;
    private byte[] params;
    private int responseOpcode = -1;
    private int responseMax;
    private int retryCnt;
    private int ttl = 10;
    private int tidPosition = -1;
    private AccessType accessType = AccessType.APPLICATION;
    private int appKeyIndex;
    private boolean ack;

    public int getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(int destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public int getOpcode() {
        return opcode;
    }

    public void setOpcode(int opcode) {
        this.opcode = opcode;
    }

    public byte[] getParams() {
        return params;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    /**
     * Set-only here, as are the response count, retries, ttl, TID position, access type and ack
     * below: nothing reads them back, whereas the SDK's sending uses them.
     */
    public void setResponseOpcode(int responseOpcode) {
        this.responseOpcode = responseOpcode;
    }

    public void setResponseMax(int responseMax) {
        this.responseMax = responseMax;
    }

    public void setRetryCnt(int retryCnt) {
        this.retryCnt = retryCnt;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setTidPosition(int tidPosition) {
        this.tidPosition = tidPosition;
    }

    public void setAccessType(AccessType accessType) {
        this.accessType = accessType;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    public void setAppKeyIndex(int appKeyIndex) {
        this.appKeyIndex = appKeyIndex;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }
}
