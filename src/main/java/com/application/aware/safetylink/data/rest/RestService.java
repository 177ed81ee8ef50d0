/*
 * Declares the Retrofit HTTP calls the app makes to its backend, each returning a Call that sends
 * nothing until it is executed or enqueued. Almost every operation posts to the same path,
 * /api/1.0, with its payload wrapped in a BaseRequestBody. The path alone therefore does not tell
 * the server which operation is meant, and that must travel in the body. Two calls differ:
 * sendAttachment posts a multipart body to /api/1.0/multipart, and registerBivy posts an unwrapped
 * RegisterBivyPayload to a separate integration path. Response bodies come back typed as the class
 * named in each Call.
 */
package com.application.aware.safetylink.data.rest;

import com.application.aware.safetylink.data.rest.attachments.AttachmentsResponse;
import com.application.aware.safetylink.data.rest.authentication.AuthenticationPayload;
import com.application.aware.safetylink.data.rest.authentication.AuthenticationResponse;
import com.application.aware.safetylink.data.rest.base.BaseRequestBody;
import com.application.aware.safetylink.data.rest.comments.CommentsPayload;
import com.application.aware.safetylink.data.rest.comments.CommentsResponse;
import com.application.aware.safetylink.data.rest.configuration.AppVersionPayload;
import com.application.aware.safetylink.data.rest.configuration.AppVersionResponse;
import com.application.aware.safetylink.data.rest.configuration.ConfigurationPayload;
import com.application.aware.safetylink.data.rest.configuration.ConfigurationResponse;
import com.application.aware.safetylink.data.rest.configuration.IoTHubConnectionStringPayload;
import com.application.aware.safetylink.data.rest.configuration.IoTHubConnectionStringResponse;
import com.application.aware.safetylink.data.rest.configuration.RegisterBivyPayload;
import com.application.aware.safetylink.data.rest.devicemanagement.DeviceManagementPayload;
import com.application.aware.safetylink.data.rest.devicemanagement.DeviceManagementResponse;
import com.application.aware.safetylink.data.rest.escalations.EscalationsGetPayload;
import com.application.aware.safetylink.data.rest.escalations.EscalationsGetResponse;
import com.application.aware.safetylink.data.rest.escalations.EscalationsUpdatePayload;
import com.application.aware.safetylink.data.rest.escalations.EscalationsUpdateResponse;
import com.application.aware.safetylink.data.rest.logout.LogoutPayload;
import com.application.aware.safetylink.data.rest.logout.LogoutResponse;
import com.application.aware.safetylink.data.rest.resetpass.ResetPasswordPayload;
import com.application.aware.safetylink.data.rest.resetpass.ResetPasswordResponse;
import com.application.aware.safetylink.data.rest.resetpass.enter_new_password.UpdatePasswordPayload;
import com.application.aware.safetylink.data.rest.resetpass.enter_new_password.UpdatePasswordResponse;
import com.application.aware.safetylink.data.rest.userprofile.RegionsGetResponse;
import com.application.aware.safetylink.data.rest.userprofile.UserProfileGetPayload;
import com.application.aware.safetylink.data.rest.userprofile.UserProfileGetResponse;
import com.application.aware.safetylink.data.rest.userprofile.UserProfileUpdatePayload;
import com.application.aware.safetylink.data.rest.userprofile.UserProfileUpdateResponse;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths start with a slash, so Retrofit resolves them against the host of the base URL and drops
 * any path the base URL carries.
 */
public interface RestService {

    @POST("/api/1.0")
    Call<AuthenticationResponse> authenticate(@Body BaseRequestBody<AuthenticationPayload> body);

    @POST("/api/1.0")
    Call<IoTHubConnectionStringResponse> getIoTHubConnectionString(@Body BaseRequestBody<IoTHubConnectionStringPayload> body);

    /**
     * The request payload type is nested inside RegionsGetResponse rather than standing as its own
     * class, so the request and response types for this call live together.
     */
    @POST("/api/1.0")
    Call<RegionsGetResponse> getRegionsAndCountries(@Body BaseRequestBody<RegionsGetResponse.RegionsGetPayload> baseRequestBody);

    @POST("/api/1.0")
    Call<UpdatePasswordResponse> updatePassword(@Body BaseRequestBody<UpdatePasswordPayload> body);

    @POST("/api/1.0")
    Call<ResetPasswordResponse> resetPassword(@Body BaseRequestBody<ResetPasswordPayload> body);

    @POST("/api/1.0")
    Call<LogoutResponse> logOut(@Body BaseRequestBody<LogoutPayload> body);

    @POST("/api/1.0")
    Call<EscalationsUpdateResponse> updateEscalations(@Body BaseRequestBody<EscalationsUpdatePayload> body);

    @POST("/api/1.0")
    Call<EscalationsGetResponse> getEscalations(@Body BaseRequestBody<EscalationsGetPayload> body);

    @POST("/api/1.0")
    Call<CommentsResponse> updateComments(@Body BaseRequestBody<CommentsPayload> body);

    /**
     * Takes a MultipartBody built by the caller, so the parts and boundary are chosen outside this
     * interface and no BaseRequestBody wrapper is applied.
     */
    @POST("/api/1.0/multipart")
    Call<AttachmentsResponse> sendAttachment(@Body MultipartBody body);

    @POST("/api/1.0")
    Call<UserProfileGetResponse> getProfile(@Body BaseRequestBody<UserProfileGetPayload> body);

    @POST("/api/1.0")
    Call<UserProfileUpdateResponse> updateProfile(@Body BaseRequestBody<UserProfileUpdatePayload> body);

    @POST("/api/1.0")
    Call<AppVersionResponse> getAppVersion(@Body BaseRequestBody<AppVersionPayload> body);

    /**
     * Unlike the other calls, this one sends the payload object as the whole body, with no
     * BaseRequestBody around it, and uses its own path.
     */
    @POST("/api/integrationendpoint.beta/BivyStick/Assign")
    Call<RegisterBivyResponse> registerBivy(@Body RegisterBivyPayload payload);

    @POST("/api/1.0")
    Call<ConfigurationResponse> getConfig(@Body BaseRequestBody<ConfigurationPayload> payload);

    /**
     * Shares the common path with getConfig and the rest, so only what its wrapped body carries
     * tells the server this is a device registration.
     */
    @POST("/api/1.0")
    Call<DeviceManagementResponse> registerDevice(@Body BaseRequestBody<DeviceManagementPayload> payload);

}
