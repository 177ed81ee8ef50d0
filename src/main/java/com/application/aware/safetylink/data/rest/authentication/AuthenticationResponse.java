package com.application.aware.safetylink.data.rest.authentication;

import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.models.Profile;
import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reply of "user.login".
 */
public class AuthenticationResponse extends BaseResponse<AuthenticationResponse.AuthPayload> {

    /**
     * The signed-in user's profile, whether escalation contacts must be reviewed, whether this
     * device is activated, and a new configuration when the one the app has is stale.
     */
    public static class AuthPayload extends ErrorPayload {

        private Profile profile;
        private Boolean escalationsRequired;
        private Boolean device;
        private Object config;

        public Profile getProfile() {
            return profile;
        }

        public Boolean isEscalationsRequired() {
            return escalationsRequired;
        }

        public Boolean getDevice() {
            return device;
        }

        /**
         * A Configuration when the server sent a new one, otherwise null.
         */
        public Object getConfig() {
            return config;
        }
    }

    /**
     * Reads "config" into a Configuration that keeps the server's JSON, which plain reflection
     * cannot do; the other members are read as usual.
     */
    public static class AuthPayloadDeserializer implements JsonDeserializer<AuthPayload> {

        @Override
        public AuthPayload deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            AuthPayload payload = new AuthPayload();
            payload.error = context.deserialize(object.get("error"), String.class);
            payload.profile = context.deserialize(object.get("profile"), Profile.class);
            payload.escalationsRequired = context.deserialize(object.get("escalationsRequired"), Boolean.class);
            payload.device = context.deserialize(object.get("device"), Boolean.class);
            JsonElement config = object.get("config");
            if (config != null && config.isJsonObject()) {
                payload.config = Configuration.fromJson(config.getAsJsonObject());
            }
            return payload;
        }
    }
}
