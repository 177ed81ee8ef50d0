package com.application.aware.safetylink.screens.auth;

import com.application.aware.safetylink.core.common.DeviceUID;

import java.lang.ref.WeakReference;

/**
 * Presenter of the login screen. It holds the bound view weakly, so getView() returns null once
 * the view is unbound or gone; callers check for that.
 */
public abstract class LoginPresenter {

    private WeakReference<LoginView> mView = new WeakReference<>(null);

    public void bind(LoginView view) {
        mView = new WeakReference<>(view);
    }

    public void unbind() {
        mView.clear();
    }

    public LoginView getView() {
        return mView.get();
    }

    /**
     * @param platform  a channel name when channels are enabled, else the server address
     * @param isAutoLogin true for an automatic (remember me) login
     */
    public abstract void login(String login, String password, boolean remember, String platform,
                               DeviceUID deviceUID, boolean isAutoLogin);

    public abstract void forgotPassword(String login, String platform);

    /**
     * The platform to show: the stored one or the default, as a channel name when channels are
     * enabled.
     */
    public abstract String getPlatform();

    abstract boolean isChannelsEnabled();

    abstract boolean isCallSignEnabled();
}
