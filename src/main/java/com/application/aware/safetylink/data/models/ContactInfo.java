package com.application.aware.safetylink.data.models;

/**
 * The "contactInfo" part of a configuration: how to reach the monitoring provider.
 */
public class ContactInfo {

    private String address;
    private String website;
}
