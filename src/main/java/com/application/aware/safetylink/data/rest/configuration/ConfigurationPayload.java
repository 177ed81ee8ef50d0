package com.application.aware.safetylink.data.rest.configuration;

import com.application.aware.safetylink.data.rest.base.BasePayload;

/**
 * Payload of "config.get": the versions of the configuration the app holds (null for none).
 */
public class ConfigurationPayload implements BasePayload {

    private final String licenseVersion;
    private final String userVersion;

    public ConfigurationPayload(String licenseVersion, String userVersion) {
        this.licenseVersion = licenseVersion;
        this.userVersion = userVersion;
    }
}
