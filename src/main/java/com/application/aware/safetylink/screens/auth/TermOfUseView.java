package com.application.aware.safetylink.screens.auth;

/**
 * The terms of use page: shows the terms text and moves on once they are accepted.
 */
public interface TermOfUseView {
    void setTermOfUseContent(String content);

    void navigateNext();
}
