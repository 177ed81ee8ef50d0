package com.application.aware.safetylink.data.rest.authentication;

import com.application.aware.safetylink.data.rest.base.BasePayload;

/**
 * Payload of "user.login". Either email and password or callSign is set. The two versions are
 * those of the stored configuration (null when there is none), so the server can tell whether to
 * send a new one.
 */
public class AuthenticationPayload implements BasePayload {

    private String licenseVersion;
    private String userVersion;
    private String deviceIdentifier;
    private String callSign;
    private String email;
    private String password;
    private ApiClient apiClient;
    private boolean realtime;

    public void setLicenseVersion(String licenseVersion) {
        this.licenseVersion = licenseVersion;
    }

    public void setUserVersion(String userVersion) {
        this.userVersion = userVersion;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setCallSign(String callSign) {
        this.callSign = callSign;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    /**
     * The app that signs in: its name ("id"), its version ("token") and the OS it runs on.
     */
    public static class ApiClient {

        private final String id;
        private final String token;
        private final String platform;

        public ApiClient(String id, String token, String platform) {
            this.id = id;
            this.token = token;
            this.platform = platform;
        }
    }
}
