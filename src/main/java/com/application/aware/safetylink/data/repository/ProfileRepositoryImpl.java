/*
 * Implements the profile repository on top of the service obtained from the injected
 * RestServiceFactory. Most operations wrap their payload in a BaseRequestBody tagged with an
 * operation type string such as "user.login"; device registration sends its payload unwrapped.
 * Synchronous variants call execute and return the raw Response. Asynchronous ones enqueue the
 * Call and turn the outcome into listener calls, checking the HTTP status first, then for a null
 * body, then the body's own error flag. Region and country results are stored with Sugar ORM, the
 * stored profile is looked up by login, and several failure paths also record the exception with
 * Firebase Crashlytics.
 */
package com.application.aware.safetylink.data.repository;

import android.os.Build;
import android.util.Log;

import com.application.aware.safetylink.MyApp;
import com.application.aware.safetylink.bivy.app.utils.BivyShared;
import com.application.aware.safetylink.data.models.Country;
import com.application.aware.safetylink.data.models.Profile;
import com.application.aware.safetylink.data.models.Region;
import com.application.aware.safetylink.data.rest.RegisterBivyResponse;
import com.application.aware.safetylink.data.rest.RestServiceFactory;
import com.application.aware.safetylink.data.rest.authentication.AuthenticationPayload;
import com.application.aware.safetylink.data.rest.authentication.AuthenticationResponse;
import com.application.aware.safetylink.data.rest.base.BaseRequestBody;
import com.application.aware.safetylink.data.rest.configuration.RegisterBivyPayload;
import com.application.aware.safetylink.data.rest.logout.LogoutPayload;
import com.application.aware.safetylink.data.rest.logout.LogoutResponse;
import com.application.aware.safetylink.data.rest.userprofile.Attributes;
import com.application.aware.safetylink.data.rest.userprofile.PhoneType;
import com.application.aware.safetylink.data.rest.userprofile.RegionsGetResponse;
import com.application.aware.safetylink.data.rest.userprofile.UserProfile;
import com.application.aware.safetylink.data.rest.userprofile.UserProfileGetPayload;
import com.application.aware.safetylink.data.rest.userprofile.UserProfileGetResponse;
import com.application.aware.safetylink.data.rest.userprofile.UserProfileUpdatePayload;
import com.application.aware.safetylink.data.rest.userprofile.UserProfileUpdateResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.lanneza.android.lanneza.R;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Holds no state besides the factory, so every call builds a fresh request body and Call and
 * nothing is cached between calls.
 */
public class ProfileRepositoryImpl implements ProfileRepository {
    /**
     * Log tag used by the logout and registerBivy callbacks.
     */
    private final String TAG = "ProfileRepositoryImpl";
    private final RestServiceFactory restFactory;

    /**
     * The factory is only stored here; getService is called per request, so an
     * InstantiationException appears when a request is made, not at construction.
     */
    public ProfileRepositoryImpl(RestServiceFactory restFactory) {
        this.restFactory = restFactory;
    }

    /**
     * Call request to get Regions and Countries.
     * @return RegionsGetResponse
     * @throws InstantiationException
     */

    @Override
    public Response<RegionsGetResponse> getRegionsAndCountries() throws InstantiationException, IOException {
        // The payload is sent without setting any field; the request is identified by its
        // "region.list" type alone.
        RegionsGetResponse.RegionsGetPayload payload = new RegionsGetResponse.RegionsGetPayload();
        BaseRequestBody<RegionsGetResponse.RegionsGetPayload> requestBody =
                new BaseRequestBody<>("region.list", payload);
        // execute blocks the calling thread until the exchange finishes and throws IOException on
        // transport failure; a non-2xx status still returns normally, so the caller must check
        // isSuccessful and the body's error flag.
        return restFactory.getService().getRegionsAndCountries(requestBody).execute();
    }

    /**
     * Call request to get Regions and Countries.
     * @param listener RegionsAndCountriesGetListener
     * @return RegionsGetResponse
     * @throws InstantiationException
     */

    @Override
    public Call<RegionsGetResponse> getRegionsAndCountries(RegionsAndCountriesGetListener listener) throws InstantiationException {
        RegionsGetResponse.RegionsGetPayload payload = new RegionsGetResponse.RegionsGetPayload();
        BaseRequestBody<RegionsGetResponse.RegionsGetPayload> requestBody =
                new BaseRequestBody<>("region.list", payload);
        // The Call is returned after enqueue so the caller can cancel it; a Retrofit Call can be
        // enqueued or executed only once, so the returned object must not be run again.
        Call<RegionsGetResponse> call = restFactory.getService().getRegionsAndCountries(requestBody);
        call.enqueue(new Callback<RegionsGetResponse>() {
            @Override
            public void onResponse(Call<RegionsGetResponse> call, Response<RegionsGetResponse> response) {
                // Each branch below ends in exactly one listener call: HTTP status first, then a
                // null body, then the error flag inside a 2xx body.
                if (response.isSuccessful()) {
                    RegionsGetResponse regionsGetResponse = response.body();
                    if (regionsGetResponse != null) {
                        // An error flagged in the body is reported with the payload's error text,
                        // so a non-null payload is needed whenever isError is true.
                        if (regionsGetResponse.isError()) {
                            listener.onFailure(regionsGetResponse.getPayload().getError());
                        } else {
                            listener.onSuccess(regionsGetResponse.getPayload());
                        }
                    } else {
                        listener.onFailure("Regions get response is null");
                    }
                } else {
                    // For a non-2xx status only the HTTP reason phrase is passed on; the error
                    // body is not read.
                    listener.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<RegionsGetResponse> call, Throwable t) {
                // Transport failures arrive here; getLocalizedMessage can be null and is forwarded
                // unchanged.
                listener.onFailure(t.getLocalizedMessage());
            }
        });

        return call;
    }

    @Override
    public void saveRegionsAndCountriesResponse(RegionsGetResponse.RegionsGetPayload payload) {
        // A null payload is ignored and leaves the tables untouched.
        if (payload != null) {
            // Regions and countries are saved in two separate transactions, so a failure while
            // saving countries leaves the regions already stored.
            SugarRecord.saveInTx(payload.getRegions());
            SugarRecord.saveInTx(payload.getCountries());
        }
    }

    /**
     * Checks whether regions and countries need to be loaded.
     * @return true if no regions or no countries are stored locally.
     */

    @Override
    public boolean isLoadRegionsAndCountries() {
        // Loads every row of both tables just to test emptiness; for example, 12 regions and 0
        // countries gives true, and only both tables non-empty gives false.
        return Region.listAll(Region.class).isEmpty() || Country.listAll(Country.class).isEmpty();
    }

    /**
     * Get response with all profile information.
     * @return UserProfileGetResponse.
     * @throws InstantiationException
     * @throws IOException
     */

    @Override
    public Response<UserProfileGetResponse> getUserProfile() throws InstantiationException, IOException {
        BaseRequestBody<UserProfileGetPayload> requestBody =
                new BaseRequestBody<>("user.profile.get", new UserProfileGetPayload());
        // Blocking, like the region list call; the caller handles status and body flags itself.
        return restFactory.getService().getProfile(requestBody).execute();
    }

    /**
     * Get response with all profile information.
     * @param listener callback for observing the query result.
     * @throws InstantiationException
     */

    @Override
    public void getUserProfile(ProfileGetListener listener) throws InstantiationException {
        BaseRequestBody<UserProfileGetPayload> requestBody =
                new BaseRequestBody<>("user.profile.get", new UserProfileGetPayload());
        // Unlike the region variant, the Call is not returned, so the caller cannot cancel this
        // request.
        restFactory.getService().getProfile(requestBody).enqueue(new Callback<UserProfileGetResponse>() {
            @Override
            public void onResponse(Call<UserProfileGetResponse> call, Response<UserProfileGetResponse> response) {
                if (response.isSuccessful()) {
                    UserProfileGetResponse getResponse = response.body();
                    if (getResponse == null) {
                        listener.onFailure("Profile get response is null");
                    } else if (getResponse.isError()) {
                        listener.onFailure(getResponse.getPayload().getError());
                    } else {
                        // Only the nested profile is handed over; a null profile inside a
                        // successful payload is passed through as null.
                        listener.onSuccess(getResponse.getPayload().getProfile());
                    }
                } else {
                    listener.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<UserProfileGetResponse> call, Throwable t) {
                listener.onFailure(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Update user information.
     * @param listener callback for observing the query result.
     * @param email the user's email.
     * @param phone the user's phone.
     * @param profile user information.
     * @throws InstantiationException
     */

    @Override
    public void updateUserProfile(ProfileUpdateListener listener, String email, String phone, Profile profile)
            throws InstantiationException {

        // Address parts come from the stored Profile, while email and phone come from the
        // arguments, so edited contact details are sent together with the saved address.
        UserProfile.AddressInfo addressInfo = new UserProfile.AddressInfo(
                profile.getAddress(), profile.getAddressTwo(), profile.getCountry(), profile.getRegion(),
                profile.getCity(), profile.getPostalCode());

        // The phone type is derived from the phone string by PhoneType.getDefaultPhoneType, not
        // read from the profile.
        UserProfile userProfile = new UserProfile(
                email, profile.getTitle(), phone, PhoneType.getDefaultPhoneType(phone),
                profile.getPhoneExtension(), addressInfo);

        // This variant sends no attributes; only the long overload includes them.
        UserProfileUpdatePayload payload = new UserProfileUpdatePayload(userProfile, null);

        BaseRequestBody<UserProfileUpdatePayload> body =
                new BaseRequestBody<>("user.profile.update", payload);

        // Handled like the profile fetch, but a non-2xx status reports only response.message(),
        // while the long overload forwards the raw error body.
        restFactory.getService().updateProfile(body).enqueue(new Callback<UserProfileUpdateResponse>() {
            @Override
            public void onResponse(Call<UserProfileUpdateResponse> call, Response<UserProfileUpdateResponse> response) {
                if (response.isSuccessful()) {
                    UserProfileUpdateResponse updateResponse = response.body();
                    if (updateResponse == null) {
                        listener.onFailure("Profile update response is null");
                    } else if (updateResponse.isError()) {
                        listener.onFailure(updateResponse.getPayload().error);
                    } else {
                        listener.onSuccess();
                    }
                } else {
                    listener.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<UserProfileUpdateResponse> call, Throwable t) {
                listener.onFailure(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Login to get the data of the user's personal account.
     * @param listener callback for observing the query result.
     * @param licenseVersion license version.
     * @param userVersion   user version.
     * @param login         user's call sign or email.
     * @param password      user's password.
     * @param imei          device identifier.
     * @param id            client id.
     * @param tokenJWT      token.
     * @param isCallSign    if true, the login is sent as a call sign, otherwise as an email together with the password.
     * @return user authorization response.
     * @throws InstantiationException
     */

    @Override
    public Call<AuthenticationResponse> fetchUserProfile(final ProfileRepository.LoginListener listener,
                                           String licenseVersion, String userVersion,
                                           String login, String password, String imei, String id,
                                           String tokenJWT, boolean isCallSign) throws InstantiationException {
        // Version strings and the device identifier are always set; which credentials are sent
        // depends on isCallSign.
        AuthenticationPayload authenticationPayload = new AuthenticationPayload();
        authenticationPayload.setLicenseVersion(licenseVersion);
        authenticationPayload.setUserVersion(userVersion);
        authenticationPayload.setDeviceIdentifier(imei);
        // A call-sign login sends only the call sign and ignores password; an email login sends
        // both email and password.
        if (isCallSign) {
            authenticationPayload.setCallSign(login);
        } else {
            authenticationPayload.setEmail(login);
            authenticationPayload.setPassword(password);
        }
        // The client descriptor holds the client id, the JWT and a platform string built from the
        // platformVersion resource with the OS release name and the SDK level as text.
        AuthenticationPayload.ApiClient apiClient = new AuthenticationPayload.ApiClient(id, tokenJWT,
                String.format(MyApp.getAppContext().getString(R.string.platformVersion),
                        Build.VERSION.RELEASE, String.valueOf(Build.VERSION.SDK_INT)));

        authenticationPayload.setApiClient(apiClient);
        // Realtime is always switched off for this login request.
        authenticationPayload.setRealtime(false);

        BaseRequestBody<AuthenticationPayload> baseRequestBody = new BaseRequestBody<>();

        baseRequestBody.setPayload(authenticationPayload);
        baseRequestBody.setType("user.login");
        final Call<AuthenticationResponse> call =  restFactory.getService().authenticate(baseRequestBody);
        call.enqueue(new Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                if (response.isSuccessful()) {
                    AuthenticationResponse authResponse = response.body();
                    if (authResponse != null) {
                        AuthenticationResponse.AuthPayload payload = authResponse.getPayload();
                        // A 2xx body can still carry an error flag; its error text then becomes
                        // the format argument of R.string.payload_error, which needs a non-null
                        // payload.
                        if (authResponse.getError()) {
                            listener.onFailure(R.string.payload_error, payload.getError());
                        } else {
                            // A login without a profile counts as a failure, so onSuccess only
                            // ever receives a payload whose profile is set.
                            if (payload.getProfile() == null) {
                                listener.onFailure(R.string.profile_empty);
                            } else {
                                listener.onSuccess(payload);
                            }
                        }
                    } else {
                        // An empty 2xx body is reported with the same payload_error id, filled
                        // with the localized empty-response text.
                        listener.onFailure(R.string.payload_error, MyApp.getAppContext().getString(R.string.error_empty_response));
                    }
                } else {
                    // For a non-2xx status the error body is parsed as an AuthenticationResponse
                    // to reach the server's message; any exception here, including a null parse
                    // result or null payload, falls into the catch below.
                    try {
                        ResponseBody errorResponse = response.errorBody();
                        if (errorResponse != null) {
                            // string() consumes the body, so it can be read only once per
                            // response.
                            AuthenticationResponse authResponse = new Gson().fromJson(
                                    errorResponse.string(), AuthenticationResponse.class);
                            AuthenticationResponse.AuthPayload payload = authResponse.getPayload();
                            listener.onFailure(R.string.payload_error, payload.getError());
                        }  else {
                            listener.onFailure(R.string.payload_error, MyApp.getAppContext().getString(R.string.error_empty_response));
                        }
                    } catch (Exception e) {
                        // Read or parse failures are reported as connection errors with the
                        // exception message, or an empty string when it has none, and are recorded
                        // with Crashlytics.
                        listener.onFailure(R.string.connect_error, e.getMessage() != null ? e.getMessage() : "");
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                // A ProtocolException from the transport is mapped to incorrect credentials; every
                // other throwable is a connection error.
                if (t instanceof ProtocolException) {
                    listener.onFailure(R.string.credentials_incorrect);
                } else {
                    listener.onFailure(R.string.connect_error, t.getMessage() != null ? t.getMessage() : "");
                }
            }
        });
        // Cancelling the returned Call makes Retrofit deliver an IOException to onFailure, which
        // this callback then reports as a connection error.
        return call;
    }

    /**
     * Get saved user information.
     * @param login  user's login.
     * @return  the user's profile.
     */

    @Override
    public Profile getLocalProfile(String login) {
        // Reads local storage only, with no network access.
        return Profile.getByUserLogin(login);
    }

    /**
     * Update user information.
     * @param listener callback for observing the query result.
     * @param email     user's email.
     * @param title     user title.
     * @param phone     user's phone.
     * @param phoneExtension phone extension.
     * @param country   user's country.
     * @param region    user's region.
     * @param address   user's address line 1.
     * @param address2  user's address line 2.
     * @param city      user's city.
     * @param postCode  user's post code.
     * @param attrCode  attribute code.
     * @param attrValue  attribute value.
     * @param hasACSetting   whether the account's custom setting is present.
     * @param acSetting  account's custom setting.
     * @throws InstantiationException
     */

    @Override
    public void updateUserProfile(ProfileUpdateListener listener, String email, String title,
                                  String phone, String phoneExtension, String country,
                                  String region, String address, String address2,
                                  String city, String postCode, String attrCode,
                                  String attrValue, boolean hasACSetting, String acSetting)
            throws InstantiationException {

        // Every address part comes straight from the arguments; no stored Profile is read.
        UserProfile.AddressInfo addressInfo = new UserProfile.AddressInfo(
                address, address2, country, region, city, postCode);

        UserProfile userProfile = new UserProfile(
                email, title, phone, PhoneType.getDefaultPhoneType(phone), phoneExtension,
                addressInfo);

        // The attribute code and value, the custom-setting flag and the setting itself go into one
        // Attributes object that is sent next to the profile.
        Attributes attributes = new Attributes(attrValue, attrCode, hasACSetting, acSetting);

        UserProfileUpdatePayload payload = new UserProfileUpdatePayload(userProfile, attributes);

        BaseRequestBody<UserProfileUpdatePayload> body =
                new BaseRequestBody<>("user.profile.update", payload);

        restFactory.getService().updateProfile(body).enqueue(new Callback<UserProfileUpdateResponse>() {
            @Override
            public void onResponse(Call<UserProfileUpdateResponse> call, Response<UserProfileUpdateResponse> response) {
                if (response.isSuccessful()) {
                    UserProfileUpdateResponse updateResponse = response.body();
                    if (updateResponse == null) {
                        listener.onFailure("Profile update response is null");
                    } else if (updateResponse.isError()) {
                        listener.onFailure(updateResponse.getPayload().error);
                    } else {
                        listener.onSuccess();
                    }
                } else {
                    // Non-2xx: the raw error body text is forwarded without parsing, so the
                    // listener may receive JSON rather than a readable message.
                    ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        try {
                            // string() reads and consumes the body; if reading fails, the HTTP
                            // reason phrase is sent instead and the IOException is recorded.
                            listener.onFailure(errorBody.string());
                        } catch (IOException e) {
                            listener.onFailure(response.message());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else {
                        listener.onFailure(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<UserProfileUpdateResponse> call, Throwable t) {
                // Transport failures forward getLocalizedMessage, which may be null.
                listener.onFailure(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Logout the current user from our application.
     * @param listener callback for observing the query result.
     * @return  request response to get logout result.
     */

    @Override
    public Call<LogoutResponse> logout(LogoutListener listener) {
        // Logout sends a default LogoutPayload with no field set here.
        LogoutPayload payload = new LogoutPayload();

        BaseRequestBody<LogoutPayload> baseRequestBody = new BaseRequestBody<>();
        baseRequestBody.setPayload(payload);
        baseRequestBody.setType("user.logout");
        // Stays null if getting the service throws, so callers must handle a null return.
        Call<LogoutResponse> call = null;

        try {
            call =  restFactory.getService().logOut(baseRequestBody);
            call.enqueue(new Callback<LogoutResponse>() {
                @Override
                public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                    // Any 2xx status counts as success; the response body is not inspected.
                    if (response.isSuccessful()) {
                        listener.onSuccess();
                    } else {
                        try {
                            ResponseBody errorResponse = response.errorBody();
                            if (errorResponse != null) {
                                // The error body is parsed as a LogoutResponse to get the server's
                                // error message; a null result or null payload throws inside the
                                // try and is caught below.
                                LogoutResponse logoutResponse = new Gson().fromJson(errorResponse.string(), LogoutResponse.class);
                                LogoutResponse.Payload logoutPayload = logoutResponse.getPayload();
                                listener.onFailure(logoutPayload.getErrorMessage());
                            } else {
                                listener.onFailure(MyApp.getAppContext().getString(R.string.error_empty));
                            }
                        } catch (Exception e) {
                            // Parse failures are logged via Timber, reported with the exception
                            // message, which may be null, and recorded with Crashlytics.
                            Timber.tag(TAG).e("Error json parse: %s", e.getMessage());
                            listener.onFailure(e.getMessage());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<LogoutResponse> call, Throwable t) {
                    // Transport failures pass the message, or an empty string when the throwable
                    // has none.
                    listener.onFailure(t.getMessage() != null ? t.getMessage() : "");
                }
            });

        } catch (InstantiationException e) {
            // Unlike the profile and login methods, this catches the InstantiationException from
            // getService, so the listener is told before this method returns.
            e.printStackTrace();
            listener.onFailure(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return call;
    }

    /**
     * Bivy and the bivy's imei registration in the cloud.
     * @param bivyImei the bivy imei for registration.
     * @param bivyEmail user email.
     * @param listener callback for observing the query result.
     * @return register bivy response.
     */

    @Override
    public Call<RegisterBivyResponse> registerBivy(String bivyImei, String bivyEmail, ProfileRepository.LogoutListener listener) {
        Log.e("userLogin", bivyEmail);
        RegisterBivyPayload payload = new RegisterBivyPayload();

        // The asset is identified by email alone; UUID and call sign are sent as empty strings.
        payload.setAssetUUID("");
        payload.setAssetCallsign("");
        payload.setAssetEmail(bivyEmail);
        // The device list always holds exactly one IMEI.
        ArrayList<String> imeis = new ArrayList<String>();
        imeis.add(bivyImei);
        payload.setDevices(imeis);
        Log.e("value", new Gson().toJson(payload));

        Call<RegisterBivyResponse> call = null;
        try {
            // This payload is sent without a BaseRequestBody wrapper, so it carries no operation
            // type string.
            call =  restFactory.getService().registerBivy(payload);
            call.enqueue(new Callback<RegisterBivyResponse>() {
                @Override
                public void onResponse(Call<RegisterBivyResponse> call, Response<RegisterBivyResponse> response) {
                    // Success is logged and the IMEI stored; the listener's onSuccess is not
                    // called.
                    if (response.isSuccessful()) {
                        Log.d(TAG, "Bivy-Bivy registration to the CC is successful.");
                        // The IMEI stored is the bivyImei argument that was registered, saved
                        // only after a 2xx response.
                        BivyShared.setRegisterBivyImei(MyApp.getAppContext(), bivyImei);
                        Log.d(TAG, "Bivy-Bivy imei was successfully registered. IMEI: " + bivyImei);
                    } else {
                        // A non-2xx status is only logged; the listener is not told.
                        Log.e(TAG, "Bivy-Bivy registration to the CC is not successful.");
                    }
                }

                @Override
                public void onFailure(Call<RegisterBivyResponse> call, Throwable t) {
                    Log.e(TAG, "Bivy-Bivy registration process failed.");
                    // Only transport failures and failures to get the service reach the listener,
                    // through its onFailure.
                    listener.onFailure(t.getMessage() != null ? t.getMessage() : "");
                }
            });

        } catch (InstantiationException e) {
            e.printStackTrace();
            // As in logout, the listener is told synchronously and the method then returns null.
            listener.onFailure(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return call;
    }
}
