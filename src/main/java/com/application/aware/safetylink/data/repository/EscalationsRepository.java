package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.rest.escalations.EscalationContactGroup;
import com.application.aware.safetylink.data.rest.escalations.EscalationsGetResponse;
import com.application.aware.safetylink.data.rest.escalations.EscalationsUpdateResponse;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The signed-in user's escalation contacts on the server.
 */
public interface EscalationsRepository {
    /**
     * Blocking, so it must run off the main thread (the escalations loader does).
     */
    Response<EscalationsGetResponse> getEscalations() throws InstantiationException, IOException;

    Call<EscalationsUpdateResponse> updateEscalations(List<EscalationContactGroup> groups, Listener listener)
            throws InstantiationException;

    interface Listener {
        void onSuccess();
        void onFailure(String message);
    }
}
