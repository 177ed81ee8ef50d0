package com.application.aware.safetylink.data.models;

/**
 * A journey form the user can fill in: the page to open, its description in the list, and
 * whether it was completed (its thanks page was reached) while the app runs.
 */
public class JourneyUrl {

    private final String url;
    private final String journeyDescription;
    private boolean completed;

    public JourneyUrl(String url, String journeyDescription) {
        this.url = url;
        this.journeyDescription = journeyDescription;
    }

    public String getUrl() {
        return url;
    }

    public String getJourneyDescription() {
        return journeyDescription;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
