package com.application.aware.safetylink.screens.auth;

/**
 * A view with a password input that can show and hide an error on it.
 */
public interface PasswordView {
    void enableErrorInPasswordInputs(int errorResId);

    void hideErrorsInPasswordInputs();
}
