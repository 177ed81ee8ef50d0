package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.rest.resetpass.ResetPasswordResponse;

import retrofit2.Call;

/**
 * Asks the server to let a user who forgot the password set a new one.
 */
public interface ResetPasswordRepository {
    /**
     * @return the request, so it can be cancelled.
     */
    Call<ResetPasswordResponse> resetPassword(Listener listener, String email) throws InstantiationException;

    interface Listener {
        void onSuccess();
        /** resId is a string resource with the reason. */
        void onFailure(int resId);
        void onFailure(String message);
    }
}
