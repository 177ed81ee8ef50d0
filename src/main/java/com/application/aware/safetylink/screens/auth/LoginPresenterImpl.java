/*
 * Validates what the user enters on the sign-in screen, sends login or password-reset requests
 * through the repositories, and on login success stores the profile, preferences and configuration
 * before telling the view which pages to open next. login checks the input, resolves the platform,
 * keeps the credentials in fields and calls fetchProfile. The repository later calls
 * mLoginListener, which reads those fields back, so they belong to the latest attempt. Success can
 * first load regions and countries through loadData before navigateNext runs. Every request Call
 * is added to apiRequests so unbind can cancel them all, and each view call first checks getView()
 * for null.
 */
package com.application.aware.safetylink.screens.auth;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.application.aware.safetylink.ConnectionSelector;
import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.bivy.app.BivyConnection;
import com.application.aware.safetylink.bivy.app.BivyDataSendingDialog;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.core.common.DeviceUID;
import com.application.aware.safetylink.core.common.Utilities;
import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.models.Options;
import com.application.aware.safetylink.data.models.Profile;
import com.application.aware.safetylink.data.repository.ConfigurationRepository;
import com.application.aware.safetylink.data.repository.ProfileRepository;
import com.application.aware.safetylink.data.repository.ResetPasswordRepository;
import com.application.aware.safetylink.data.rest.authentication.AuthenticationResponse;
import com.application.aware.safetylink.data.rest.resetpass.ResetPasswordResponse;
import com.application.aware.safetylink.data.rest.userprofile.RegionsGetResponse;
import com.application.aware.safetylink.utils.ConstantsProvider;
import com.application.aware.safetylink.utils.Utils;
import com.application.aware.safetylink.utils.configuration.UserOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orm.util.Crypto;
import com.lanneza.android.lanneza.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import retrofit2.Call;

import timber.log.Timber;

public class LoginPresenterImpl extends LoginPresenter {
    private final static String TAG = LoginPresenterImpl.class.getSimpleName();
    /**
     * Holds the application context weakly, so get() can return null; login falls back to MyApp's
     * context at that point, while most other reads call get() directly.
     */
    private final WeakReference<Context> mContext;
    private final AuthErrorParser mAuthErrorParser;
    private final ConstantsProvider constantsProvider;
    private final ConfigurationRepository mConfigRepo;
    private final ProfileRepository mProfileRepo;
    /**
     * Read once from manifest metadata while the object is built and compared with the stored
     * value in shouldRequestConfig to decide whether the full configuration must be fetched again.
     */
    private final int mSchemaVersion;
    private final ResetPasswordRepository mResetPasswordRepository;
    private final SharedPreferences mSharedPreferences;
    private final Crypto crypto;
    /**
     * Every request this presenter starts is appended here, and unbind cancels them as a group;
     * nothing removes entries.
     */
    private final List<Call<?>> apiRequests = new ArrayList<>();

    /**
     * Values from the latest login call, kept because mLoginListener only receives the server
     * payload but must store the login, password, remember-me and call-sign flags with it.
     */
    private boolean mIsCallSign;
    private boolean mRememberMe;
    private String mUserLogin;
    private String mUserPassword;
    private BivyDataSendingDialog bivyDialog;
    @Inject
    public LoginPresenterImpl(
            Application application,
            AuthErrorParser authErrorParser,
            ConstantsProvider constantsProvider,
            ConfigurationRepository configRepo,
            ProfileRepository profileRepository,
            ResetPasswordRepository resetPasswordRepository,
            @Named("user_data") SharedPreferences userSettings,
            Crypto crypto
    ) {
        mContext = new WeakReference<>(application.getApplicationContext());
        mAuthErrorParser = authErrorParser;
        this.constantsProvider = constantsProvider;
        mConfigRepo = configRepo;
        mProfileRepo = profileRepository;
        mResetPasswordRepository = resetPasswordRepository;
        mSharedPreferences = userSettings;
        // getSchemaVersion reads through mContext, so this must stay after mContext is assigned.
        mSchemaVersion = getSchemaVersion();
        this.crypto = crypto;
    }

    @Override
    public void unbind() {
        // Cancels outstanding login, region and reset calls so their listeners do not act on a
        // view that is going away.
        cancelRequests();
    }

    private void cancelRequests() {
        for (Call<?> request : apiRequests) {
            Utils.cancelCall(request);
        }
    }

    @Override
    public void login(final String userLogin, final String userPassword,
                      final boolean isRemember, String platform, DeviceUID deviceUID,
                      boolean isAutoLogin) {

        // Starts as the app-wide call-sign setting and is forced to false below when the login
        // turns out to be an email address.
        boolean isCallSign = isCallSignEnabled();

        if (getView() != null) {
            getView().clearErrors();
        }

        // Input is checked only while a network is available; offline, the login and password go
        // straight to the request without these checks.
        if (ConnectionSelector.isNetworkAvailable(MyApp.getAppContext())) {
            if (userLogin.isEmpty()) {
                if (getView() != null) {
                    getView().showEmptyLoginError();
                }
                return;
            } else if (userLogin.matches(mContext.get().getResources().getString(R.string.email_validation_regex))) {
                isCallSign = false;
            } else if (userLogin.contains("@") || !isCallSign) {
                if (getView() != null) {
                    getView().showIncorrectEmailError();
                }
                return;
            } else if (!userLogin.matches(mContext.get().getResources().getString(R.string.callsign_validation_regex))) {
                if (getView() != null) {
                    getView().showIncorrectCallSignError();
                }
                return;
            }

            // Only email accounts need a password; a valid call sign may log in with an empty one.
            if (!isCallSign && userPassword.isEmpty()) {
                if (getView() != null) {
                    getView().showEmptyPasswordError();
                }

                return;
            }
        }

        // With channels enabled the platform argument is a channel name and is replaced by that
        // channel's address.
        if (isChannelsEnabled()) {
            platform = Channel.getByName(platform).address;
        }

        if (platform.isEmpty()) {
            if (getView() != null) {
                getView().showSnackBar(mContext.get().getResources().getString(R.string.empty_server_error));
            }

            return;
        }

        // Stored so getPlatform can preselect the same server next time; saved before the request,
        // so it persists even if login then fails.
        mSharedPreferences.edit().putString("platform", platform).apply();

        mUserLogin = userLogin;
        mUserPassword = userPassword;
        mRememberMe = isRemember;
        mIsCallSign = isCallSign;

        if (getView() != null) {
            getView().showLoading(mContext.get().getString(R.string.auth_message));
        }

        // Both versions stay null unless a stored configuration exists and the manifest schema is
        // not newer than the stored one, so a schema bump always sends nulls.
        String licenseVersion = null;
        String userVersion = null;

        Configuration userConfig = mConfigRepo.getUserConfig(userLogin);

        if (userConfig != null && !shouldRequestConfig()) {
            licenseVersion = userConfig.getLicenseVersion();
            userVersion = userConfig.getUserVersion();
        }

        String deviceId = deviceUID.DeviceId;

        Context context = mContext.get();

        if (context == null) {
            context = MyApp.getAppContext();
        }

        String appName = context.getResources().getString(R.string.app_name);
        String appVersion = Utilities.getApplicationVersion(context);

        fetchProfile(
                licenseVersion,
                userVersion,
                userLogin,
                userPassword,
                deviceId,
                appName,
                appVersion,
                isCallSign
        );
    }

    /**
     * Both callbacks end in navigateNext, so a failed regions-and-countries load never blocks
     * login; only success saves the response.
     */
    private void loadData(AuthenticationResponse.AuthPayload authPayload, Configuration config) throws InstantiationException {
        ProfileRepository.RegionsAndCountriesGetListener listener = new ProfileRepository.RegionsAndCountriesGetListener() {
            @Override
            public void onSuccess(RegionsGetResponse.RegionsGetPayload regionsGetPayload) {
                mProfileRepo.saveRegionsAndCountriesResponse(regionsGetPayload);
                navigateNext(authPayload.isEscalationsRequired(), authPayload.getDevice(), config);
            }

            @Override
            public void onFailure(String message) {
                navigateNext(authPayload.isEscalationsRequired(), authPayload.getDevice(), config);
            }
        };
        Call<RegionsGetResponse> request = mProfileRepo.getRegionsAndCountries(listener);
        // Tracked so unbind can cancel this follow-up request as well.
        apiRequests.add(request);
    }

    /**
     * Receives the result of fetchProfile and uses the mUserLogin, mUserPassword, mRememberMe and
     * mIsCallSign values saved by login.
     */
    private final ProfileRepository.LoginListener mLoginListener = new ProfileRepository.LoginListener() {

        @Override
        public void onSuccess(AuthenticationResponse.AuthPayload authPayload) {
            Profile profile = authPayload.getProfile();

            // Copies the stored profile's id and terms-of-use flag onto the server profile, so
            // saving keeps the same record and does not ask for terms again.
            Profile savedProfile = Profile.getByUserLogin(mUserLogin);
            if (savedProfile != null) {
                profile.setId(savedProfile.getId());
                profile.setTermsOfUseAccepted(savedProfile.isTermsOfUseAccepted());
            }
            profile.setCallSignAccount(mIsCallSign);
            profile.setUserLogin(mUserLogin);
            profile.saveInTransaction();

            Boolean isEscalationsRequired = authPayload.isEscalationsRequired();
            Configuration config;

            SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
            prefEditor.putString(UserOptions.USER_LOGIN, mUserLogin);

            // Only email accounts get their password stored; call-sign logins leave the stored
            // password untouched.
            if (!mIsCallSign) {
                Utils.savePassword(mUserPassword, mSharedPreferences, crypto);
            }

            prefEditor.putBoolean(UserOptions.IS_CALL_SIGN, mIsCallSign);
            prefEditor.putBoolean(UserOptions.REMEMBER_ME, mRememberMe);
            prefEditor.putBoolean(UserOptions.IS_DEVICE_ACTIVATED, authPayload.getDevice());

            // Marks the session as active: logged in, sign-off time reset to 0 and the logged-out
            // flag cleared.
            prefEditor.putBoolean(UserOptions.IS_LOGGED_IN, true);
            prefEditor.putLong(UserOptions.SIGN_OFF_TIME, 0);
            prefEditor.putBoolean(UserOptions.IS_LOGGED_OUT, false);

            prefEditor.putBoolean(UserOptions.IS_ESCALATIONS_REQUIRED, isEscalationsRequired);
            prefEditor.apply();

            // A Configuration in the payload means the server sent a new one: it is saved and the
            // current schema version recorded. Example: manifest VERSION 3 and stored 2 make
            // shouldRequestConfig true, login sends null versions, and after this save the stored
            // value is 3. Otherwise the configuration saved earlier for this login is used.
            if (authPayload.getConfig() instanceof Configuration) {
                config = (Configuration) authPayload.getConfig();

                mConfigRepo.saveUserConfig(mUserLogin, config);

                if (getView() != null) {
                    getView().showToast(mContext.get().getString(R.string.new_configuration_message));
                }

                mSharedPreferences.edit().putInt("current_schema_version", mSchemaVersion).apply();
            } else {
                config = mConfigRepo.getUserConfig(mUserLogin);
            }

            // When the configuration turns off 10-codes, the stored text-presentation choice is
            // dropped.
            if (!config.getOptions().getShow10Codes()) {
                mSharedPreferences.edit().remove(UserOptions.TEXT_PRESENTATION).apply();
            }

            Log.d(TAG, "Bivy-Saving configuration to persistence completed successfully");
            // The repository decides whether regions and countries are loaded before moving on;
            // either path ends in navigateNext.
            if (mProfileRepo.isLoadRegionsAndCountries()) {
                try {
                    loadData(authPayload, config);
                } catch (InstantiationException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    if (getView() != null) {
                        getView().cancelLoading();
                        getView().showSnackBar(mContext.get().getResources().getString(R.string.environment_error));
                    }
                }
            } else {
                navigateNext(isEscalationsRequired, authPayload.getDevice(), config);
            }
        }

        @Override
        public void onFailure(int errorMessage, String... customMessage) {
            // During a Bivy login with Bivy connected, a failure still leads onward, using the
            // login, escalation and activation flags stored by the previous successful login and
            // that login's stored configuration.
            if (BivyShared.isBivyLoginInProcess() && BivyConnection.getObject().isBivyConnected()) {
                Log.d(TAG, "Bivy-Login process started via bivy, redirection to the home page started.");
                String userLogin = mSharedPreferences.getString(UserOptions.USER_LOGIN, "");
                Boolean isEscalationsRequired = mSharedPreferences.getBoolean(UserOptions.IS_ESCALATIONS_REQUIRED, false);
                Boolean isDeviceActivated = mSharedPreferences.getBoolean(UserOptions.IS_DEVICE_ACTIVATED, false);
                Configuration userConfig = Configuration.getByUserLogin(userLogin);
                navigateNext(isEscalationsRequired, isDeviceActivated, userConfig);
            } else if (getView() != null) {
                getView().cancelLoading();
                // Only a connect error while offline is silent; every other error, or a connect
                // error while online, is shown through the error parser.
                if(ConnectionSelector.isNetworkAvailable(MyApp.getAppContext())
                        || errorMessage != R.string.connect_error) {
                    getView().showSnackBar(mAuthErrorParser.parseError(errorMessage, customMessage));
                }
            }
        }
    };

    /**
     * Each callback closes the loading indicator and shows a snack bar, and does nothing when the
     * view or context is gone.
     */
    private final ResetPasswordRepository.Listener mResetPasswordListener = new ResetPasswordRepository.Listener() {
        @Override
        public void onSuccess() {
            if (getView() != null && mContext.get() != null) {
                getView().cancelLoading();
                getView().showSnackBar(mContext.get().getString(R.string.reset_password_successful_message));
            }
        }

        @Override
        public void onFailure(int resID) {
            if (getView() != null && mContext.get() != null) {
                getView().cancelLoading();
                getView().showSnackBar(mContext.get().getString(resID));
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            if (getView() != null && mContext.get() != null) {
                getView().cancelLoading();
                getView().showSnackBar(errorMessage);
            }
        }
    };

    /**
     * Starts the login request. An InstantiationException shows the generic environment error,
     * while an IllegalArgumentException shows its own message to the user.
     */
    private void fetchProfile(String licenseVersion,
                              String userVersion,
                              String userLogin,
                              String userPassword,
                              String deviceId,
                              String appName,
                              String appVersion,
                              boolean isCallSign
    ) {
        try {
            Call<AuthenticationResponse> request = mProfileRepo.fetchUserProfile(mLoginListener, licenseVersion, userVersion, userLogin, userPassword, deviceId, appName, appVersion, isCallSign);
            apiRequests.add(request);
        } catch (InstantiationException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            if (getView() != null) {
                getView().cancelLoading();
                getView().showSnackBar(mContext.get().getResources().getString(R.string.environment_error));
            }
        } catch (IllegalArgumentException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            if (getView() != null) {
                getView().cancelLoading();
                getView().showSnackBar(ex.getMessage());
            }
        }
    }

    /**
     * Does nothing when the context is gone. Unlike login, it checks input whether or not a
     * network is available and accepts only email addresses, never call signs.
     */
    @Override
    public void forgotPassword(String userLogin, String platform) {
        if (mContext.get() != null) {
            if (getView() != null) {
                getView().clearErrors();
            }

            if (userLogin.isEmpty()) {
                if (getView() != null) {
                    getView().showEmptyLoginError();
                }

                return;
            } else if (!userLogin.matches(mContext.get().getResources().getString(R.string.email_validation_regex))) {
                if (getView() != null) {
                    getView().showIncorrectEmailError();
                    getView().showSnackBar(mContext.get().getString(R.string.incorrect_email_error));
                }

                return;
            }

            // Resolves the platform and saves it the same way login does, so the reset goes to the
            // chosen server.
            if (isChannelsEnabled()) {
                platform = Channel.getByName(platform).address;
            }

            if (platform.isEmpty()) {
                if (getView() != null) {
                    getView().showSnackBar(mContext.get().getResources().getString(R.string.empty_server_error));
                }

                return;
            }

            mSharedPreferences.edit().putString("platform", platform).apply();

            if (getView() != null) {
                getView().showLoading(mContext.get().getString(R.string.reset_password_message));
            }

            try {
                Call<ResetPasswordResponse> request = mResetPasswordRepository.resetPassword(mResetPasswordListener, userLogin);
                apiRequests.add(request);
            } catch (InstantiationException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                if (getView() != null) {
                    getView().cancelLoading();
                    getView().showSnackBar(mContext.get().getResources().getString(R.string.environment_error));
                }
            }
        }
    }

    /**
     * Builds the ordered page chain: terms of use, then user info with escalation contacts, then
     * device activation, with MAIN always last. Example: terms accepted, escalation editing ALWAYS
     * with the escalation page enabled, device not activated gives USER_INFO, ESCALATION_CONTACTS,
     * DEVICE_ACTIVATION, MAIN.
     */
    private void navigateNext(Boolean isEscalationsRequired, Boolean isDeviceActivated, Configuration configuration) {
        if (getView() != null) {
            getView().cancelLoading();

            List<AuthChainNavigationController.NextPage> nextPages = new ArrayList<>();
            if (isShowTermsOfUse(configuration)) {
                nextPages.add(AuthChainNavigationController.NextPage.TERM_OF_USE);
            }
            // The escalation pages need both the app-wide setting and the configuration rule in
            // isEscalationPageRequired.
            if (constantsProvider.isEscalationPageRequired() && isEscalationPageRequired(configuration, isEscalationsRequired)) {
                nextPages.add(AuthChainNavigationController.NextPage.USER_INFO);
                nextPages.add(AuthChainNavigationController.NextPage.ESCALATION_CONTACTS);
            }
            if (!isDeviceActivated) {
                nextPages.add(AuthChainNavigationController.NextPage.DEVICE_ACTIVATION);
            }
            nextPages.add(AuthChainNavigationController.NextPage.MAIN);
            getView().navigateNext(nextPages);
        }
    }

    /**
     * ALWAYS returns true whatever the server flag says, OFF returns false, and any other setting
     * follows the server's isEscalationsRequired.
     */
    private boolean isEscalationPageRequired(Configuration configuration, Boolean isEscalationsRequired) {
        if (configuration.getOptions().getEditEscalations().equals(Options.EDIT_ESCALATIONS_ALWAYS)) {
            return true;
        }
        return !configuration.getOptions().getEditEscalations().equals(Options.EDIT_ESCALATIONS_OFF) &&
                isEscalationsRequired;
    }

    /**
     * Terms are shown only when the configuration enables them and no profile is stored for that
     * login or the stored one has not accepted them.
     */
    private boolean isShowTermsOfUse(Configuration configuration) {
        boolean isShowTermsOfUse = false;
        if (configuration.getOptions().getShowTermsOfUse()) {
            Profile profile = Profile.getByUserLogin(configuration.getUserLogin());
            isShowTermsOfUse = profile == null || !profile.isTermsOfUseAccepted();
        }
        return isShowTermsOfUse;
    }

    @Override
    public String getPlatform() {
        String defaultServer = constantsProvider.getServerDefault();
        if (mContext.get() != null) {
            defaultServer = mContext.get().getString(R.string.default_platform);
        }

        String platform = mSharedPreferences.getString("platform", defaultServer);
        if (isChannelsEnabled()) {
            return Channel.getNameByValue(platform);
        }

        return platform;
    }

    @Override
    boolean isChannelsEnabled() {
        return constantsProvider.isChannelsEnabled();
    }

    @Override
    boolean isCallSignEnabled() {
        return constantsProvider.isCallSignEnabled();
    }

    @SuppressLint("LongLogTag")
    private int getSchemaVersion() {
        try {
            ApplicationInfo appInfo = mContext.get()
                    .getPackageManager().getApplicationInfo(mContext.get().getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getInt("VERSION", 0);
        } catch (Exception e) {
            Timber.tag(this.getClass().getSimpleName())
                    .i("Can not read schema version from manifest. %s", e.getMessage());
            return 0;
        }
    }

    /**
     * True only when the stored version is below the manifest's. The stored default is 0, so a
     * first run with VERSION 1 or higher asks for the configuration, and when both are 0 it does
     * not.
     */
    private boolean shouldRequestConfig() {
        int savedSchemaVersion = mSharedPreferences.getInt("current_schema_version", 0);
        return savedSchemaVersion < mSchemaVersion;
    }
}
