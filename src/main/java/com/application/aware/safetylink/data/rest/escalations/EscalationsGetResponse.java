package com.application.aware.safetylink.data.rest.escalations;

import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of "escalations.get".
 */
public class EscalationsGetResponse extends BaseResponse<EscalationsGetResponse.EscalationsGetResponsePayload> {

    /**
     * The user's contact groups and the users a picklist contact can be set to; both empty in a
     * new instance.
     */
    public static class EscalationsGetResponsePayload extends ErrorPayload {

        private List<EscalationContactGroup> emergencyContacts = new ArrayList<>();
        private List<EscalationUser> users = new ArrayList<>();

        public EscalationsGetResponsePayload() {
        }

        public List<EscalationContactGroup> getEmergencyContacts() {
            return emergencyContacts;
        }

        public List<EscalationUser> getUsers() {
            return users;
        }
    }
}
