package com.application.aware.safetylink.data.models;

/**
 * The "communication" part of a configuration: the web forms shown after signing on and off
 * (empty when there is none).
 */
public class Communication {

    private String signOnURL;
    private String signOffURL;

    public String getSignOnURL() {
        return signOnURL;
    }

    public String getSignOffURL() {
        return signOffURL;
    }
}
