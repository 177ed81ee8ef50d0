/*
 * Declares device registration; the queued request is returned, and the Listener reports either
 * success or a failure message.
 */
package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.rest.devicemanagement.DeviceManagementResponse;

import retrofit2.Call;

/**
 * Activates this device for the signed-in user.
 */
public interface DeviceManagementRepository {
    Call<DeviceManagementResponse> registerDevice(String deviceIdentifier, Listener listener)
            throws InstantiationException;

    interface Listener {
        void onSuccess();
        void onFailure(String message);
    }
}
