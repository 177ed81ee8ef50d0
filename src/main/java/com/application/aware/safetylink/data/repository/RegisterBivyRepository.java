/*
 * Declares device registration as a blocking call returning the Response and as a callback form
 * that enqueues the request, returns its Call and reports through RegisterBivyListener.
 */
package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.rest.RegisterBivyResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public interface RegisterBivyRepository {
    Response<RegisterBivyResponse> registerBivy() throws InstantiationException, IOException;
    Call<RegisterBivyResponse> registerBivy(RegisterBivyRepository.RegisterBivyListener listener) throws InstantiationException;

    interface RegisterBivyListener {
        void onSuccess(RegisterBivyResponse registerBivyResponse);
        void onFailure(String message);
    }
}
