package com.application.aware.safetylink.screens.auth;

/**
 * Loads the terms text for a TermOfUseView and records their acceptance.
 */
public interface TermOfUsePresenter {
    void bind(TermOfUseView view);

    void unbind();

    /**
     * Hands the text loaded at bind to the view.
     */
    void fillTermOfUse();

    void termsOfUseAccepted();
}
