/*
 * Registers the connected device with the backend, building the payload from the stored user login
 * and the IMEI held by the BivyConnection singleton. Both registerBivy variants build a fresh
 * payload through buildPayload, so each sends what those two sources hold at the moment of the
 * call. The blocking variant returns the raw Response, and the callback variant maps the outcome
 * onto RegisterBivyListener.
 */
package com.application.aware.safetylink.data.repository;

import android.content.Context;

import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.data.rest.RegisterBivyResponse;
import com.application.aware.safetylink.data.rest.RestServiceFactory;
import com.application.aware.safetylink.data.rest.configuration.RegisterBivyPayload;
import com.application.aware.safetylink.ioc.modules.AppModule;
import com.application.aware.safetylink.utils.configuration.UserOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterBivyRepositoryImpl implements RegisterBivyRepository {
    private final Context context;
    private final RestServiceFactory restFactory;

    public RegisterBivyRepositoryImpl(final Context context, final RestServiceFactory restFactory) {
        this.context = context;
        this.restFactory = restFactory;
    }

    @Override
    public Response<RegisterBivyResponse> registerBivy() throws InstantiationException, IOException {
        // execute blocks the calling thread; a non-2xx status returns normally and must be checked
        // by the caller.
        return restFactory.getService().registerBivy(buildPayload()).execute();
    }

    @Override
    public Call<RegisterBivyResponse> registerBivy(RegisterBivyListener listener) throws InstantiationException {
        Call<RegisterBivyResponse> call = restFactory.getService().registerBivy(buildPayload());
        call.enqueue(new Callback<RegisterBivyResponse>() {
            @Override
            public void onResponse(Call<RegisterBivyResponse> call, Response<RegisterBivyResponse> response) {
                // Only the HTTP status and a null body are checked; no error flag inside the body
                // is examined before onSuccess.
                if (response.isSuccessful()) {
                    RegisterBivyResponse registerBivyResponse = response.body();
                    if (registerBivyResponse != null) {
                        listener.onSuccess(registerBivyResponse);
                    } else {
                        listener.onFailure("Register bivy response is null");
                    }

                } else {
                    listener.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<RegisterBivyResponse> call, Throwable t) {
                listener.onFailure(t.getLocalizedMessage());
            }
        });

        return call;
    }

    /**
     * The connected Bivy Stick's IMEI, assigned to the signed-in login (as
     * ProfileRepositoryImpl.registerBivy sends it).
     */
    private RegisterBivyPayload buildPayload() {
        RegisterBivyPayload payload = new RegisterBivyPayload();
        payload.setAssetUUID("");
        payload.setAssetCallsign("");
        // The email comes from the USER_DATA preferences under USER_LOGIN; a missing login yields
        // an empty string, which is still sent.
        payload.setAssetEmail(context.getSharedPreferences(AppModule.USER_DATA, Context.MODE_PRIVATE)
                .getString(UserOptions.USER_LOGIN, ""));
        // The singleton's current IMEI is wrapped in a one-element mutable ArrayList.
        payload.setDevices(new ArrayList<>(Collections.singletonList(BivyConnection.getObject().getBivyIMEI())));
        return payload;
    }
}
