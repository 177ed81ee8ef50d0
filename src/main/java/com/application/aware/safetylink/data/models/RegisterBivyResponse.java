package com.application.aware.safetylink.data.models;

/**
 * Holds one asset UUID, which stays null until setAssetUUID is called.
 */
public class RegisterBivyResponse {

    String assetUUID;

    /**
     * Get asset UUID.
     *
     * @return - string {asset UUID}.
     */
    public String getAssetUUID() {
        return assetUUID;
    }

    /**
     * Set asset UUID.
     *
     * @param assetUUID - string {asset UUID}.
     */
    public void setAssetUUID(String assetUUID) {
        this.assetUUID = assetUUID;
    }
}
