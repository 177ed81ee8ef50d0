/*
 * Wires the app's networking stack and data repositories for dependency injection. A shared cookie
 * jar, certificate pinning, gzip and logging interceptors and a session authenticator are combined
 * into one OkHttpClient. That client, a Gson with custom deserializers, the user_data preferences
 * and a RestServiceProvider feed RestServiceFactory, which every repository here except
 * ConfigurationRepository takes as a dependency. Methods marked @Singleton yield one instance per
 * component, so the cookie jar, client, Gson, provider and factory are shared across all of these
 * repositories.
 */
package com.application.aware.safetylink.ioc.modules;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.application.aware.safetylink.data.repository.AppVersionRepository;
import com.application.aware.safetylink.data.repository.AppVersionRepositoryImpl;
import com.application.aware.safetylink.data.repository.AttachmentsRepository;
import com.application.aware.safetylink.data.repository.AttachmentsRepositoryImpl;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.data.repository.ConfigurationRepositoryImpl;
import com.application.aware.safetylink.data.repository.DeviceManagementRepository;
import com.application.aware.safetylink.data.repository.DeviceManagementRepositoryImpl;
import com.application.aware.safetylink.data.repository.EscalationsRepository;
import com.application.aware.safetylink.data.repository.EscalationsRepositoryImpl;
import com.application.aware.safetylink.data.repository.IoTHubConnectionStringRepository;
import com.application.aware.safetylink.data.repository.IoTHubConnectionStringRepositoryImpl;
import com.application.aware.safetylink.data.repository.ProfileRepository;
import com.application.aware.safetylink.data.repository.ProfileRepositoryImpl;
import com.application.aware.safetylink.data.repository.RegisterBivyRepository;
import com.application.aware.safetylink.data.repository.RegisterBivyRepositoryImpl;
import com.application.aware.safetylink.data.repository.ResetPasswordRepository;
import com.application.aware.safetylink.data.repository.ResetPasswordRepositoryImpl;
import com.application.aware.safetylink.data.rest.CompleteSSLSocketFactory;
import com.application.aware.safetylink.data.rest.GzipInterceptor;
import com.application.aware.safetylink.data.rest.RestServiceFactory;
import com.application.aware.safetylink.data.rest.RestServiceProvider;
import com.application.aware.safetylink.data.rest.SessionAuthenticator;
import com.application.aware.safetylink.data.rest.WebViewSyncedCookieManager;
import com.application.aware.safetylink.data.rest.authentication.AuthenticationResponse;
import com.application.aware.safetylink.data.rest.configuration.ConfigurationResponse;
import com.application.aware.safetylink.screens.main.CommentRepository;
import com.application.aware.safetylink.utils.ConstantsProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orm.util.Crypto;

import dagger.Module;
import dagger.Provides;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@Module
public class BaseRepositoryModule {

    /**
     * One cookie jar built from the Application context; because it is a singleton, the single
     * OkHttpClient keeps all session cookies in this one store.
     */
    @Provides
    @Singleton
    CookieJar provideCookieHolder(Application context) {
        return new WebViewSyncedCookieManager(context);
    }

    /**
     * Builds the one HTTP client that RestServiceFactory uses. The authenticator gets
     * RestServiceProvider rather than the factory, because the factory itself needs this client
     * and asking for it here would form a dependency cycle.
     */
    @Provides
    @Singleton
    OkHttpClient provideHttpClient(CookieJar webViewSyncedCookieManager,
                                   Application context,
                                   RestServiceProvider restServiceProvider,
                                   @Named("user_data") SharedPreferences sharedPrefs,
                                   ConfigurationRepository configurationRepository, Crypto crypto) {

        // Connections to hosts matching the wildcard must present a chain containing a key with
        // this SHA-256 pin, or OkHttp fails the call. The single-label wildcard does not cover the
        // bare domain, and hosts outside the pattern are not pinned.
        final CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("*.company.example", "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8=")
                .build();


        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(webViewSyncedCookieManager)
                .certificatePinner(certificatePinner)
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(180000, TimeUnit.MILLISECONDS)
                .addInterceptor(new GzipInterceptor())
                .addInterceptor(provideHttpLoggingInterceptor())
                .authenticator(new SessionAuthenticator(context, restServiceProvider, sharedPrefs, configurationRepository, crypto));

        // Only devices below API 21 take this branch; newer ones keep OkHttp's default socket
        // factory and platform trust.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Platform trust manager used to verify the server chain
            final X509TrustManager systemTrustManager;
            try {
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store.
                trustManagerFactory.init((KeyStore) null);
                // Takes the first trust manager and casts it. A non-X509 entry would throw
                // ClassCastException, which propagates past the catch because it handles only
                // GeneralSecurityException.
                systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            } catch (GeneralSecurityException e) {
                // A lookup failure aborts client construction, and with it the injection of
                // everything that depends on the client.
                throw new IllegalStateException(e);
            }

            // Check the certificate here
            builder.sslSocketFactory(new CompleteSSLSocketFactory(HttpsURLConnection
                            .getDefaultSSLSocketFactory()),
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                                       String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                                       String authType) throws CertificateException {

                            try {
                                // Only the leaf certificate's validity dates are checked here,
                                // against the current time.
                                chain[0].checkValidity();
                            } catch (Exception e) {
                                // The original exception goes to Crashlytics, while the thrown
                                // CertificateException carries only a fixed message and no cause.
                                FirebaseCrashlytics.getInstance().recordException(e);
                                throw new CertificateException("Certificate not valid or trusted.");
                            }
                            // Reached only when the date check passed; the platform trust manager
                            // then validates the whole chain and throws if it is not trusted.
                            systemTrustManager.checkServerTrusted(chain, authType);

                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[]{};
                        }
                    });
        }


        return builder.build();
    }

    /**
     * Static, so provideHttpClient can call it directly as well as have it injected. It is
     * unscoped, so each call builds a new interceptor. Level.NONE logs nothing, so no request or
     * response data reaches the log at this setting.
     */
    @Provides
    static HttpLoggingInterceptor provideHttpLoggingInterceptor() {
        final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        return httpLoggingInterceptor;
    }

    @Provides
    @Singleton
    Gson provideGson() {
        // The two registered deserializers handle the payload types of the configuration and
        // authentication responses; every other type uses Gson's default reflective mapping.
        return new GsonBuilder().
                registerTypeAdapter(ConfigurationResponse.ConfigPayload.class, new ConfigurationResponse.ConfigPayloadDeserializer()).
                registerTypeAdapter(AuthenticationResponse.AuthPayload.class, new AuthenticationResponse.AuthPayloadDeserializer())
                .create();
    }

    @Provides
    @Singleton
    RestServiceProvider provideRestServiceProvider() {
        // One provider instance, shared by the session authenticator inside the client and by
        // RestServiceFactory.
        return new RestServiceProvider();
    }

    @Singleton
    @Provides
    ProfileRepository provideProfileRepository(RestServiceFactory restServiceFactory) {
        return new ProfileRepositoryImpl(restServiceFactory);
    }

    @Singleton
    @Provides
    RegisterBivyRepository provideRegisterBivyRepository(Context context, RestServiceFactory restServiceFactory) {
        return new RegisterBivyRepositoryImpl(context, restServiceFactory);
    }

    @Singleton
    @Provides
    EscalationsRepository provideEscalationsRepository(RestServiceFactory restServiceFactory) {
        return new EscalationsRepositoryImpl(restServiceFactory);
    }

    @Singleton
    @Provides
    CommentRepository provideCommentRepository(RestServiceFactory restServiceFactory) {
        return new CommentRepository(restServiceFactory);
    }

    @Singleton
    @Provides
    ConfigurationRepository provideConfigurationRepository() {
        // The only repository here built without RestServiceFactory; SessionAuthenticator receives
        // this same singleton through provideHttpClient.
        return new ConfigurationRepositoryImpl();
    }

    @Singleton
    @Provides
    RestServiceFactory provideRestServiceFactory(OkHttpClient okHttpClient,
                                                 Gson gson,
                                                 @Named("user_data") SharedPreferences sharedPrefs,
                                                 ConstantsProvider constantsProvider,
                                                 RestServiceProvider restServiceProvider) {
        // Ties together the client, Gson, user_data preferences, constants and the shared
        // provider; every other repository in this module receives this one factory.
        return new RestServiceFactory(okHttpClient, gson, sharedPrefs, constantsProvider, restServiceProvider);
    }

    @Singleton
    @Provides
    DeviceManagementRepository provideDeviceManagementRepository(RestServiceFactory restServiceFactory, ConstantsProvider constantsProvider) {
        return new DeviceManagementRepositoryImpl(restServiceFactory, constantsProvider);
    }

    @Singleton
    @Provides
    ResetPasswordRepository provideResetPasswordRepository(RestServiceFactory restServiceFactory) {
        return new ResetPasswordRepositoryImpl(restServiceFactory);
    }

    @Singleton
    @Provides
    AppVersionRepository provideAppVersionRepository(Application application, RestServiceFactory restServiceFactory) {
        return new AppVersionRepositoryImpl(application, restServiceFactory);
    }

    @Singleton
    @Provides
    AttachmentsRepository provideAttachmentsAPI(RestServiceFactory restServiceFactory, @Named("user_data") SharedPreferences sharedPreferences) {
        return new AttachmentsRepositoryImpl(restServiceFactory, sharedPreferences);
    }

    @Singleton
    @Provides
    IoTHubConnectionStringRepository provideIoTHubConnectionStringRepository(RestServiceFactory restServiceFactory) {
        return new IoTHubConnectionStringRepositoryImpl(restServiceFactory);
    }

}
