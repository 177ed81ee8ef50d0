/*
 * Posts user.password.reset for the given email and reports the result through the Listener's
 * three callbacks.
 */
package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.rest.RestServiceFactory;
import com.application.aware.safetylink.data.rest.base.BaseRequestBody;
import com.application.aware.safetylink.data.rest.base.ReplyCallback;
import com.application.aware.safetylink.data.rest.resetpass.ResetPasswordPayload;
import com.application.aware.safetylink.data.rest.resetpass.ResetPasswordResponse;
import com.lanneza.android.lanneza.R;

import retrofit2.Call;

/**
 * Sends "user.password.reset".
 */
public class ResetPasswordRepositoryImpl implements ResetPasswordRepository {

    private final RestServiceFactory restFactory;

    public ResetPasswordRepositoryImpl(RestServiceFactory restFactory) {
        this.restFactory = restFactory;
    }

    @Override
    public Call<ResetPasswordResponse> resetPassword(Listener listener, String email) throws InstantiationException {
        Call<ResetPasswordResponse> call = restFactory.getService().resetPassword(
                new BaseRequestBody<>("user.password.reset", new ResetPasswordPayload(email)));
        // listener::onFailure binds to the String overload, since ErrorListener takes a String;
        // transport, status and error-flag failures arrive as text.
        call.enqueue(new ReplyCallback<ResetPasswordResponse>(listener::onFailure) {
            @Override
            protected void onReply(ResetPasswordResponse reply) {
                listener.onSuccess();
            }

            // Overrides the default empty-body handling to report a string resource id instead of
            // resolved text, so the caller looks up the message itself.
            @Override
            protected void onEmpty() {
                listener.onFailure(R.string.error_empty_response);
            }
        });
        return call;
    }
}
