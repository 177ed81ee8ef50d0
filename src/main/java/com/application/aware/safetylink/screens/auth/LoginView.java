package com.application.aware.safetylink.screens.auth;

import com.application.aware.safetylink.screens.base.BaseView;

import java.util.List;

/**
 * View contract for the login screen, driven by LoginPresenter.
 */
public interface LoginView extends PasswordView, BaseView {
    /**
     * Starts the auth chain with the pages to show after sign-in, MAIN last.
     */
    void navigateNext(List<AuthChainNavigationController.NextPage> pages);

    void showLoading(String message);

    void cancelLoading();

    void showEmptyLoginError();

    void showSnackBar(String message);

    void showToast(String message);

    void showEmptyPasswordError();

    void showIncorrectEmailError();

    void showIncorrectCallSignError();

    void clearErrors();

    /**
     * Fills in the login and password and signs in with them.
     */
    void fillEditsAndLogin(String username, String password);
}
