package com.application.aware.safetylink.screens.preferences.escalation;

import com.application.aware.safetylink.data.rest.escalations.EscalationContactGroup;

import java.util.List;

/**
 * Validates and saves the escalation contacts edited in an EscalationsView. Loading is done by
 * EscalationsPresenterImpl.EscalationsLoader, which reports a failed load here.
 */
public interface EscalationsPresenter {

    void bind(EscalationsView view);

    /**
     * Drops the view and cancels a save still running.
     */
    void unbind();

    void trackButtonClicked(String buttonName);

    /**
     * Refuses the groups with a message while a free-form name or phone is invalid; otherwise
     * sends them and, once saved, calls the view's navigateNext.
     */
    void updateEscalations(List<EscalationContactGroup> groups);

    /**
     * Called on the main thread when the loader could not get the contacts.
     */
    void onEscalationsLoadFailed();
}
