/*
 * A single static setter writes the given presenter into CommentContentFragment's mPresenter field
 * without any check, so a null presenter leaves the field null.
 */
package com.application.aware.safetylink.screens.main;

/**
 * Members injector for CommentContentFragment's fields.
 */
public final class CommentContentFragment_MembersInjector {

    private CommentContentFragment_MembersInjector() {
    }

    public static void injectMPresenter(CommentContentFragment instance, CommentPresenter presenter) {
        instance.mPresenter = presenter;
    }
}
