/*
 * Carries the identifier of the device that asks for its connection string, fixed by the
 * constructor with no way to change it.
 */
package com.application.aware.safetylink.data.rest.configuration;

import com.application.aware.safetylink.data.rest.base.BasePayload;

/**
 * Payload of "device.iothub.connectionstring.get": the device asking.
 */
public class IoTHubConnectionStringPayload implements BasePayload {

    private final String deviceIdentifier;

    public IoTHubConnectionStringPayload(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }
}
