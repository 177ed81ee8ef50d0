package com.application.aware.safetylink.data.repository;

import android.content.Context;

import com.application.aware.safetylink.data.models.RegisterBivyResponse;
import com.application.aware.safetylink.data.rest.RestServiceFactory;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps a Context and a REST factory for bivy registration requests.
 */
public class RegisterBivyRepositoryImpl implements RegisterBivyRepository {
    private final Context context;
    private final RestServiceFactory restFactory;

    public RegisterBivyRepositoryImpl(final Context context, final RestServiceFactory restFactory) {
        this.context = context;
        this.restFactory = restFactory;
    }

    @Override
    public Response<RegisterBivyResponse> registerBivy() throws InstantiationException, IOException {
        return null;
    }

    @Override
    public Call<RegisterBivyResponse> registerBivy(RegisterBivyListener listener) throws InstantiationException {
        Call<RegisterBivyResponse> call = null;
        call.enqueue(new Callback<RegisterBivyResponse>() {
            @Override
            public void onResponse(Call<RegisterBivyResponse> call, Response<RegisterBivyResponse> response) {
                // A 2xx response with an empty body is reported as a failure. Otherwise the whole
                // response object goes to onSuccess.
                if (response.isSuccessful()) {
                    RegisterBivyResponse regionsGetResponse = response.body();
                    if (regionsGetResponse != null) {
                        listener.onSuccess(regionsGetResponse);
                    } else {
                        listener.onFailure("App version get response is null");
                    }

                } else {
                    // For a non-2xx response, only the HTTP status message is passed on.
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
}
