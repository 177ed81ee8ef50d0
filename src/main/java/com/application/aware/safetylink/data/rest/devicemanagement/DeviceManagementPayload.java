package com.application.aware.safetylink.data.rest.devicemanagement;

import com.application.aware.safetylink.data.rest.base.BasePayload;

/**
 * Payload of "device.register": the device to activate for the signed-in user.
 */
public class DeviceManagementPayload implements BasePayload {

    private final String deviceIdentifier;
    private final String deviceType;

    public DeviceManagementPayload(String deviceIdentifier, String deviceType) {
        this.deviceIdentifier = deviceIdentifier;
        this.deviceType = deviceType;
    }
}
