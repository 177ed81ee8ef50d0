/*
 * OkHttp calls authenticate on a 401; it rebuilds a user.login request from preferences and the
 * cached configuration, runs it synchronously through the RestService last built, and returns the
 * original request to retry or null to give up. The session itself travels in the cookie jar.
 */
package com.application.aware.safetylink.data.rest;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;

import com.application.aware.safetylink.core.common.DeviceUID;
import com.application.aware.safetylink.core.common.Utilities;
import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.data.rest.authentication.AuthenticationPayload;
import com.application.aware.safetylink.data.rest.authentication.AuthenticationResponse;
import com.application.aware.safetylink.data.rest.base.BaseRequestBody;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.lanneza.android.lanneza.R;
import com.orm.util.Crypto;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers an HTTP 401 (session expired) by signing in again with the stored login and password and
 * then repeating the request; the new session cookie reaches it through the cookie jar. Gives up
 * (the 401 stands) when there is nothing stored to sign in with, when that sign-in fails, or when
 * the repeated request is refused again.
 */
public class SessionAuthenticator implements Authenticator {

    /** Set while this thread signs in again, so that sign-in's own 401 is not answered. */
    private static final ThreadLocal<Boolean> SIGNING_IN = new ThreadLocal<>();

    private final Application context;
    private final RestServiceProvider restServiceProvider;
    private final SharedPreferences sharedPreferences;
    private final ConfigurationRepository configurationRepository;
    private final Crypto crypto;

    public SessionAuthenticator(Application context, RestServiceProvider restServiceProvider,
                                SharedPreferences sharedPreferences,
                                ConfigurationRepository configurationRepository, Crypto crypto) {
        this.context = context;
        this.restServiceProvider = restServiceProvider;
        this.sharedPreferences = sharedPreferences;
        this.configurationRepository = configurationRepository;
        this.crypto = crypto;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        RestService service = restServiceProvider.getService();
        // priorResponse is non-null when this 401 answers a retry, so a second refusal ends the
        // loop; the flag stops the nested sign-in's own 401 from re-entering; with no service
        // built yet there is nothing to sign in through.
        if (response.priorResponse() != null || Boolean.TRUE.equals(SIGNING_IN.get()) || service == null) {
            return null;
        }
        String login = sharedPreferences.getString(UserOptions.USER_LOGIN, "");
        boolean isCallSign = sharedPreferences.getBoolean(UserOptions.IS_CALL_SIGN, false);
        String password = crypto.decrypt(sharedPreferences.getString(UserOptions.USER_PASSWORD, null));
        // A call-sign login needs only the login; an email login also needs a decrypted password,
        // otherwise give up.
        if (login.isEmpty() || (!isCallSign && password == null)) {
            return null;
        }

        AuthenticationPayload payload = new AuthenticationPayload();
        // The cached versions tell the server which configuration the app already holds; with no
        // stored configuration both stay null.
        Configuration config = configurationRepository.getUserConfig(login);
        if (config != null) {
            payload.setLicenseVersion(config.getLicenseVersion());
            payload.setUserVersion(config.getUserVersion());
        }
        payload.setDeviceIdentifier(new DeviceUID(context).DeviceId);
        if (isCallSign) {
            payload.setCallSign(login);
        } else {
            payload.setEmail(login);
            payload.setPassword(password);
        }
        payload.setApiClient(new AuthenticationPayload.ApiClient(context.getString(R.string.app_name),
                Utilities.getApplicationVersion(context),
                context.getString(R.string.platformVersion, Build.VERSION.RELEASE, String.valueOf(Build.VERSION.SDK_INT))));
        payload.setRealtime(false);

        // Set on this thread just before the blocking call, because the nested request's 401 is
        // handled on the same thread; finally clears it even if execute throws, so later 401s on
        // this thread are still answered.
        SIGNING_IN.set(true);
        try {
            retrofit2.Response<AuthenticationResponse> signIn =
                    service.authenticate(new BaseRequestBody<>("user.login", payload)).execute();
            AuthenticationResponse reply = signIn.body();
            // A bad status, an empty body or an error flag leaves the 401 standing; an IOException
            // from execute propagates out of authenticate.
            if (!signIn.isSuccessful() || reply == null || reply.getError()) {
                return null;
            }
        } finally {
            SIGNING_IN.remove();
        }
        return response.request();
    }
}
