/*
 * Watches a password field and updates the view on every change: an empty field shows the
 * empty-password error, and any text clears the password errors.
 */
package com.application.aware.safetylink.screens.auth;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanneza.android.lanneza.R;

public class PasswordWatcher implements TextWatcher {
    private static final int MIN_PASSWORD_LENGTH = 8;
    private final PasswordView view;

    public PasswordWatcher(PasswordView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on each edit, so the error appears as soon as the last character is deleted.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            view.enableErrorInPasswordInputs(R.string.empty_password_error);
        } else {
            view.hideErrorsInPasswordInputs();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
