package com.application.aware.safetylink.data.models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's configuration as the server sent it, stored one row per login. The row keeps the whole
 * JSON object; its parts ("options", "monitor", "communication", "contactInfo", "comments") are
 * read from it on demand. The two version stamps go back to the server at the next login, which
 * sends a new configuration only when they are stale.
 */
public class Configuration extends SugarRecord {

    private String userLogin;
    private String licenseVersion;
    private String userVersion;
    private String json;

    private transient JsonObject parsed;

    public Configuration() {
    }

    /**
     * Builds an unsaved configuration from the server's "config" object.
     */
    public static Configuration fromJson(JsonObject config) {
        Configuration configuration = new Configuration();
        configuration.licenseVersion = text(config, "licenseVersion");
        configuration.userVersion = text(config, "userVersion");
        configuration.json = config.toString();
        configuration.parsed = config;
        return configuration;
    }

    /**
     * The stored configuration of that login, or null.
     */
    public static Configuration getByUserLogin(String userLogin) {
        List<Configuration> configurations = find(Configuration.class, "user_login = ?", userLogin);
        return configurations.isEmpty() ? null : configurations.get(0);
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public String getLicenseVersion() {
        return licenseVersion;
    }

    public String getUserVersion() {
        return userVersion;
    }

    public Options getOptions() {
        return part("options", Options.class);
    }

    public Monitor getMonitor() {
        return part("monitor", Monitor.class);
    }

    public Communication getCommunication() {
        return part("communication", Communication.class);
    }

    public ContactInfo getContactInfo() {
        return part("contactInfo", ContactInfo.class);
    }

    /**
     * The preset comments offered for a mode (a TabBottomType name); empty when none are set.
     */
    public List<String> getComments(String mode) {
        JsonElement all = parsed().get("comments");
        List<String> list = all == null || !all.isJsonObject() ? null
                : new Gson().fromJson(all.getAsJsonObject().get(mode), new TypeToken<List<String>>() { }.getType());
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Replaces the preset comments of a mode; saving the configuration keeps them.
     */
    public void setComments(String mode, List<String> comments) {
        JsonElement all = parsed().get("comments");
        if (all == null || !all.isJsonObject()) {
            all = new JsonObject();
            parsed().add("comments", all);
        }
        all.getAsJsonObject().add(mode, new Gson().toJsonTree(comments));
        json = parsed().toString();
    }

    /**
     * The named part of the stored JSON, or null when the server sent none.
     */
    private <T> T part(String name, Class<T> type) {
        return new Gson().fromJson(parsed().get(name), type);
    }

    private JsonObject parsed() {
        if (parsed == null) {
            parsed = json != null ? JsonParser.parseString(json).getAsJsonObject() : new JsonObject();
        }
        return parsed;
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
