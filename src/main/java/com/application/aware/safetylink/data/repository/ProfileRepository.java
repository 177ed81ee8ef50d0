/*
 * Declares the user-profile, region and country, login, logout and device-registration operations
 * against a REST backend, in two styles. The synchronous methods return a Retrofit Response and
 * throw IOException. The asynchronous ones report through one of the nested listener interfaces
 * and sometimes also return the Call. Most methods declare InstantiationException, which the
 * implementation lets escape when it obtains its REST service. The region methods fit a check,
 * fetch, save sequence: isLoadRegionsAndCountries tells whether data is missing, a
 * getRegionsAndCountries variant fetches it, and saveRegionsAndCountriesResponse stores it.
 */
package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.models.Profile;
import com.application.aware.safetylink.data.rest.RegisterBivyResponse;
import com.application.aware.safetylink.data.rest.authentication.AuthenticationResponse;
import com.application.aware.safetylink.data.rest.logout.LogoutResponse;
import com.application.aware.safetylink.data.rest.userprofile.RegionsGetResponse;
import com.application.aware.safetylink.data.rest.userprofile.UserProfile;
import com.application.aware.safetylink.data.rest.userprofile.UserProfileGetResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public interface ProfileRepository {
    Profile getLocalProfile(String login);
    Response<RegionsGetResponse> getRegionsAndCountries() throws InstantiationException, IOException;
    /**
     * Enqueues the request and returns its Call, which the caller may keep to cancel it.
     */
    Call<RegionsGetResponse> getRegionsAndCountries(RegionsAndCountriesGetListener listener) throws InstantiationException;
    void saveRegionsAndCountriesResponse(RegionsGetResponse.RegionsGetPayload payload);
    /**
     * True when local region or country data is missing and so has to be fetched.
     */
    boolean isLoadRegionsAndCountries();
    Response<UserProfileGetResponse> getUserProfile() throws InstantiationException, IOException;
    void getUserProfile(ProfileGetListener listener) throws InstantiationException;
    /**
     * Sends email and phone from the arguments and all address fields from the given Profile.
     */
    void updateUserProfile(ProfileUpdateListener listener, String email, String phone, Profile profile)
            throws InstantiationException;
    void updateUserProfile(ProfileUpdateListener listener, String email, String title, String phone,
                           String phoneExtension, String country, String region, String address,
                           String address2, String city, String postCode, String attrCode,
                           String attrValue, boolean hasACSetting, String acSetting)
            throws InstantiationException;
    Call<AuthenticationResponse> fetchUserProfile(LoginListener listener, String licenseVersion,
                                                  String userVersion, String login, String password,
                                                  String imei, String id, String tokenJWT,
                                                  boolean isCallSign)
            throws InstantiationException;

    Call<LogoutResponse> logout(LogoutListener listener);
    /**
     * Failures are reported through a LogoutListener, not through a dedicated listener.
     */
    Call<RegisterBivyResponse> registerBivy(String deviceId, String email, LogoutListener listener);

    /**
     * Failures carry an Android string resource id plus optional format arguments, not a plain
     * message.
     */
    interface LoginListener {
        void onSuccess(AuthenticationResponse.AuthPayload payload);
        void onFailure(int errorId, String... params);
    }



    interface RegionsAndCountriesGetListener {
        void onSuccess(RegionsGetResponse.RegionsGetPayload payload);
        void onFailure(String message);
    }

    interface LogoutListener {
        void onSuccess();
        void onFailure(String message);
    }

    interface RegisterBivyListener {
        void onSuccess(RegionsGetResponse.RegionsGetPayload payload);
        void onFailure(String message);
    }
    interface ProfileGetListener {
        void onSuccess(UserProfile profile);
        void onFailure(String message);
    }

    interface ProfileUpdateListener {
        void onSuccess();
        void onFailure(String message);
    }

}
