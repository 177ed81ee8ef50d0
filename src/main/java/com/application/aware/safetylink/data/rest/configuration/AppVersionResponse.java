package com.application.aware.safetylink.data.rest.configuration;

import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;

/**
 * Reply of "app.version.get": the newest version and whether the installed one must be updated.
 */
public class AppVersionResponse extends BaseResponse<AppVersionResponse.Payload> {

    public static class Payload extends ErrorPayload {

        private String latestVersion;
        private boolean updateRequired;

        public String getLatestVersion() {
            return latestVersion;
        }

        public boolean isUpdateRequired() {
            return updateRequired;
        }
    }
}
