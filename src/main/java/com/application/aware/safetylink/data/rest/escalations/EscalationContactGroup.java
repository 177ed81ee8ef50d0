package com.application.aware.safetylink.data.rest.escalations;

import com.application.aware.safetylink.data.models.EscalationContact;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of escalation contacts, called in order when an alarm escalates.
 */
public class EscalationContactGroup {

    private String name;
    private List<EscalationContact> emergencyContacts = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<EscalationContact> getEmergencyContacts() {
        return emergencyContacts;
    }
}
