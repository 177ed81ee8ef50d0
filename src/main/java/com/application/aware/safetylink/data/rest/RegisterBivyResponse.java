/*
 * Carries the single assetUUID field of the response to RestService.registerBivy, exposed by a
 * plain getter and setter.
 */
package com.application.aware.safetylink.data.rest;

public class RegisterBivyResponse {

    private String assetUUID;

    public String getAssetUUID() {
        return assetUUID;
    }

    public void setAssetUUID(String assetUUID) {
        this.assetUUID = assetUUID;
    }
}
