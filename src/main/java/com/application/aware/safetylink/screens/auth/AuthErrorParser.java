package com.application.aware.safetylink.screens.auth;

import android.app.Application;

import javax.inject.Inject;

/**
 * Turns an error reported as a string resource id, with optional format arguments, into the text
 * shown to the user.
 */
public class AuthErrorParser {

    private final Application mContext;

    @Inject
    public AuthErrorParser(Application context) {
        this.mContext = context;
    }

    /**
     * With no params the resource is returned as is, so a message holding a literal % is safe. A
     * null param is shown as empty text.
     */
    public String parseError(int resId, String... params) {
        if (params == null || params.length == 0) {
            return mContext.getString(resId);
        }
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            args[i] = params[i] != null ? params[i] : "";
        }
        return mContext.getString(resId, args);
    }
}
