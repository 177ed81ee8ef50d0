/*
 * Describes the request body for a version check: one string with the installed version, set once
 * by the constructor and never changed.
 */
package com.application.aware.safetylink.data.rest.configuration;

import com.application.aware.safetylink.data.rest.base.BasePayload;

/**
 * Payload of "app.version.get": the installed version ("versionName.versionCode").
 */
public class AppVersionPayload implements BasePayload {

    private final String version;

    public AppVersionPayload(String version) {
        this.version = version;
    }
}
