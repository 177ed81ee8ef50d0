/*
 * Wraps two escalations calls in the shared request envelope: a blocking fetch that returns the
 * raw Retrofit Response, and an update that is queued and reports through the Listener. Both ask
 * RestServiceFactory for the service on each call, so a change of the chosen server applies from
 * the next request.
 */
package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.rest.RestServiceFactory;
import com.application.aware.safetylink.data.rest.base.BaseRequestBody;
import com.application.aware.safetylink.data.rest.base.ReplyCallback;
import com.application.aware.safetylink.data.rest.escalations.EscalationContactGroup;
import com.application.aware.safetylink.data.rest.escalations.EscalationsGetPayload;
import com.application.aware.safetylink.data.rest.escalations.EscalationsGetResponse;
import com.application.aware.safetylink.data.rest.escalations.EscalationsUpdatePayload;
import com.application.aware.safetylink.data.rest.escalations.EscalationsUpdateResponse;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends "escalations.get" and "escalations.update".
 */
public class EscalationsRepositoryImpl implements EscalationsRepository {

    private final RestServiceFactory restFactory;

    public EscalationsRepositoryImpl(RestServiceFactory restFactory) {
        this.restFactory = restFactory;
    }

    @Override
    public Response<EscalationsGetResponse> getEscalations() throws InstantiationException, IOException {
        // execute() blocks the calling thread and returns the Response as it came; callers must
        // check the status, the body and the error flag themselves, since ReplyCallback is not
        // involved here.
        return restFactory.getService().getEscalations(
                new BaseRequestBody<>("escalations.get", new EscalationsGetPayload())).execute();
    }

    @Override
    public Call<EscalationsUpdateResponse> updateEscalations(List<EscalationContactGroup> groups, Listener listener)
            throws InstantiationException {
        Call<EscalationsUpdateResponse> call = restFactory.getService().updateEscalations(
                new BaseRequestBody<>("escalations.update", new EscalationsUpdatePayload(groups)));
        // Success carries no data; a failed, empty or error-flagged reply reaches onFailure with
        // its message.
        call.enqueue(new ReplyCallback<EscalationsUpdateResponse>(listener::onFailure) {
            @Override
            protected void onReply(EscalationsUpdateResponse reply) {
                listener.onSuccess();
            }
        });
        return call;
    }
}
