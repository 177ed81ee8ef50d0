package com.application.aware.safetylink.screens.preferences;

/**
 * One setting row: its title, the value chosen now and the dialog that changes it.
 */
public class ComplexPreferenceViewModel {

    private final int titleResId;
    private final String value;
    private final SelectablePreferenceDialog dialog;

    public ComplexPreferenceViewModel(int titleResId, String value, SelectablePreferenceDialog dialog) {
        this.titleResId = titleResId;
        this.value = value;
        this.dialog = dialog;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getValue() {
        return value;
    }

    public SelectablePreferenceDialog getDialog() {
        return dialog;
    }
}
