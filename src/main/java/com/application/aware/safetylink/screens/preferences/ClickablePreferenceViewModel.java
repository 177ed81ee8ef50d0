package com.application.aware.safetylink.screens.preferences;

/**
 * One row of a list of facts: a title over its value. A row with a type reacts to a tap with its
 * extra (for WEBSITE, the address to open); a row without one only shows its text.
 */
public class ClickablePreferenceViewModel {

    public enum ContactInfoType {
        WEBSITE
    }

    private final String title;
    private final String value;
    private final ContactInfoType type;
    private final String extra;

    public ClickablePreferenceViewModel(String title, String value, ContactInfoType type, String extra) {
        this.title = title;
        this.value = value;
        this.type = type;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null for a row that is not clickable.
     */
    public ContactInfoType getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }
}
