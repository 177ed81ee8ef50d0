/*
 * Sets AttachmentsFragment's presenter field directly, so that field must stay non-private in this
 * package.
 */
package com.application.aware.safetylink.screens.attachments;

/**
 * Members injector for AttachmentsFragment's fields.
 */
public final class AttachmentsFragment_MembersInjector {

    /**
     * Never instantiated.
     */
    private AttachmentsFragment_MembersInjector() {
    }

    public static void injectPresenter(AttachmentsFragment instance, AttachmentsPresenter presenter) {
        instance.presenter = presenter;
    }
}
