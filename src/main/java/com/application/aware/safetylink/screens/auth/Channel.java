/*
 * Fixed set of server environments, each pairing a display label with a base URL, with lookups
 * from URL to label and from label to constant; every lookup that finds nothing falls back to
 * CDN1.
 */
package com.application.aware.safetylink.screens.auth;

public enum Channel {
    CDN1("SafetyAware (CDN1)", "https://cw.carrier.example/"),
    STAGE("Staging (SafetyAware Only)", "https://cwstaging.carrier.example/"),
    TST("Test (SafetyAware Only)", "https://testing.vendor.example/"),
    DEMO("Demo (SafetyAware Only)", "https://demo.vendor.example/"),
    USA1("SafetyAware (USA1)", "https://usa1.vendor.example/");

    /**
     * Display label, separate from the enum's own name(): CDN1.name is "SafetyAware (CDN1)" while
     * CDN1.name() is "CDN1".
     */
    String name;
    public String address;

    Channel(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /**
     * Needs an exact match, trailing slash included; an unknown or null address returns CDN1's
     * label.
     */
    public static String getNameByValue(String address) {
        for (Channel channel : values()) {
            if (channel.address.equals(address)) {
                return channel.name;
            }
        }
        return Channel.getDefaultChannel();
    }

    /**
     * Matches the display label, not the constant name, so "TST" finds nothing and returns CDN1.
     */
    public static Channel getByName(String channelName) {
        for (Channel channel : values()) {
            if (channel.name.equals(channelName)) {
                return channel;
            }
        }
        return Channel.CDN1;
    }

    public static String getDefaultChannel() {
        return Channel.CDN1.name;
    }
}
