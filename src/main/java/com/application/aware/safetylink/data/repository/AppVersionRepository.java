package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.rest.configuration.AppVersionResponse;

import retrofit2.Call;

/**
 * Asks the server whether a newer version of the app exists.
 */
public interface AppVersionRepository {
    Call<AppVersionResponse> getAppVersion(Listener listener) throws InstantiationException;

    interface Listener {
        void onSuccess(AppVersionResponse.Payload version);
        void onFailure(String message);
    }
}
