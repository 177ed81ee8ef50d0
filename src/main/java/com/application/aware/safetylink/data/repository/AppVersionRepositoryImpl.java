/*
 * Asks the server for the latest app version without blocking. getAppVersion wraps the installed
 * version in an "app.version.get" request, enqueues it on the service from the factory, and passes
 * either the reply's payload or a failure message to the listener. The call is returned to the
 * caller as well, so it can be cancelled.
 */
package com.application.aware.safetylink.data.repository;

import android.app.Application;

import com.application.aware.safetylink.core.common.Utilities;
import com.application.aware.safetylink.data.rest.RestServiceFactory;
import com.application.aware.safetylink.data.rest.base.BaseRequestBody;
import com.application.aware.safetylink.data.rest.base.ReplyCallback;
import com.application.aware.safetylink.data.rest.configuration.AppVersionPayload;
import com.application.aware.safetylink.data.rest.configuration.AppVersionResponse;

import retrofit2.Call;

/**
 * Sends "app.version.get" with the installed version.
 */
public class AppVersionRepositoryImpl implements AppVersionRepository {

    private final Application application;
    private final RestServiceFactory restFactory;

    public AppVersionRepositoryImpl(Application application, RestServiceFactory restFactory) {
        this.application = application;
        this.restFactory = restFactory;
    }

    @Override
    public Call<AppVersionResponse> getAppVersion(Listener listener) throws InstantiationException {
        AppVersionPayload payload = new AppVersionPayload(Utilities.getApplicationVersion(application));
        Call<AppVersionResponse> call = restFactory.getService().getAppVersion(
                new BaseRequestBody<>("app.version.get", payload));
        // The request runs asynchronously; ReplyCallback is given listener::onFailure for
        // failures, and onReply passes on only the reply's payload, not the whole reply.
        call.enqueue(new ReplyCallback<AppVersionResponse>(listener::onFailure) {
            @Override
            protected void onReply(AppVersionResponse reply) {
                listener.onSuccess(reply.getPayload());
            }
        });
        return call;
    }
}
