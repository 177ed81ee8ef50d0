package com.application.aware.safetylink.screens.preferences.escalation;

import androidx.annotation.StringRes;

/**
 * The escalation contacts editor, as its presenter and loader see it. The validate methods check
 * the free-form contacts (not asset, locked or picklist) of the rows shown.
 */
public interface EscalationsView {

    /**
     * Called after the contacts are saved: the auth chain moves on, the settings screen stays.
     */
    void navigateNext();

    void showLoading();

    void cancelLoading();

    void tryToDisplaySnackBar(@StringRes int stringRes);

    /**
     * True when every free-form contact has a name.
     */
    boolean validateFreeFormFullName();

    /**
     * True when every free-form phone reads "countryCode-number".
     */
    boolean validateFreeFormPhone();

    /**
     * True when every free-form number matches phone_validation_regex and, for country code 1,
     * has at least 10 digits. Only call it once validateFreeFormPhone passed.
     */
    boolean validateFreeFormCanadaPhone();

    void showFullNameValidationError();

    /**
     * msgRes holds one %s, filled with the field's name.
     */
    void showPhoneValidationError(@StringRes int msgRes);
}
