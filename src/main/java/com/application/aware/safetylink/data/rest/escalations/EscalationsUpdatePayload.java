/*
 * Wraps the complete list of edited contact groups as a single update request body.
 */
package com.application.aware.safetylink.data.rest.escalations;

import com.application.aware.safetylink.data.rest.base.BasePayload;

import java.util.List;

/**
 * Payload of "escalations.update": every contact group, as edited.
 */
public class EscalationsUpdatePayload implements BasePayload {

    private final List<EscalationContactGroup> emergencyContacts;

    /**
     * The list is kept by reference, so edits made to it after construction still show in this
     * payload.
     */
    public EscalationsUpdatePayload(List<EscalationContactGroup> emergencyContacts) {
        this.emergencyContacts = emergencyContacts;
    }
}
