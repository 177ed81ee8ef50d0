/*
 * Request body for RestService.registerBivy, sent as is rather than inside a BaseRequestBody,
 * carrying an asset's UUID, callsign, email and a list of device strings.
 */
package com.application.aware.safetylink.data.rest.configuration;

import com.application.aware.safetylink.data.rest.base.BasePayload;

import java.util.ArrayList;

public class RegisterBivyPayload implements BasePayload {

    private String assetUUID;

    private String assetCallsign;

    private String assetEmail;

    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * up in the payload until it is serialized.
     */
    private ArrayList<String> devices;

    public String getAssetUUID() {
        return assetUUID;
    }

    public void setAssetUUID(String assetUUID) {
        this.assetUUID = assetUUID;
    }

    public String getAssetCallsign() {
        return assetCallsign;
    }

    public void setAssetCallsign(String assetCallsign) {
        this.assetCallsign = assetCallsign;
    }

    public String getAssetEmail() {
        return assetEmail;
    }

    public void setAssetEmail(String assetEmail) {
        this.assetEmail = assetEmail;
    }

    public ArrayList<String> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<String> devices) {
        this.devices = devices;
    }
}
