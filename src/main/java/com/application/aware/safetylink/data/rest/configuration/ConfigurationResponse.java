/*
 * Types the configuration reply and reads it with a deserializer of its own. That deserializer
 * builds the payload by hand: it copies the error text and turns a "config" object into a
 * Configuration. Any other "config" value leaves the payload without one. The result is an
 * ErrorPayload subclass whose getConfig tells whether a newer configuration came back.
 */
package com.application.aware.safetylink.data.rest.configuration;

import com.application.aware.safetylink.data.models.Configuration;
import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reply of "config.get".
 */
public class ConfigurationResponse extends BaseResponse<ConfigurationResponse.ConfigPayload> {

    public static class ConfigPayload extends ErrorPayload {

        private Configuration config;

        /**
         * The user's configuration, or null when the one the app holds is current.
         */
        public Configuration getConfig() {
            return config;
        }
    }

    /**
     * Reads "config" into a Configuration that keeps the server's JSON.
     */
    public static class ConfigPayloadDeserializer implements JsonDeserializer<ConfigPayload> {

        @Override
        public ConfigPayload deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // getAsJsonObject throws if the payload element is not a JSON object, so a bare string
            // or array here fails the whole parse.
            JsonObject object = json.getAsJsonObject();
            ConfigPayload payload = new ConfigPayload();
            // A missing "error" member gives a null element, and Gson turns that into a null error
            // text rather than failing.
            payload.error = context.deserialize(object.get("error"), String.class);
            JsonElement config = object.get("config");
            // Only an actual object is converted. An absent member, JSON null or any other value
            // leaves config null, which callers read as "what the app holds is current"; for
            // example {"error":null} gives a payload with both fields null.
            if (config != null && config.isJsonObject()) {
                payload.config = Configuration.fromJson(config.getAsJsonObject());
            }
            return payload;
        }
    }
}
