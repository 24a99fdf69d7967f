// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.foundation.parameter;

import com.telink.ble.mesh.entity.ProvisioningDevice;

public class ProvisioningParameters {
    private final ProvisioningDevice provisioningDevice;

    public ProvisioningParameters(ProvisioningDevice provisioningDevice) {
        this.provisioningDevice = provisioningDevice;
    }

    public ProvisioningDevice getProvisioningDevice() {
        return provisioningDevice;
    }
}
