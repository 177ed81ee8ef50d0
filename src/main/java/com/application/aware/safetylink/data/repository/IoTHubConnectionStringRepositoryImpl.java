/*
 * Posts device.iothub.connectionstring.get with the device identifier and hands the connection
 * string to the Listener. Transport errors, bad statuses, empty bodies and error-flagged replies
 * go through ReplyCallback to onFailure.
 */
package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.rest.RestServiceFactory;
import com.application.aware.safetylink.data.rest.base.BaseRequestBody;
import com.application.aware.safetylink.data.rest.base.ReplyCallback;
import com.application.aware.safetylink.data.rest.configuration.IoTHubConnectionStringPayload;
import com.application.aware.safetylink.data.rest.configuration.IoTHubConnectionStringResponse;

import retrofit2.Call;

/**
 * Sends "device.iothub.connectionstring.get"; a reply without a connection string is a failure.
 */
public class IoTHubConnectionStringRepositoryImpl implements IoTHubConnectionStringRepository {

    private final RestServiceFactory restFactory;

    public IoTHubConnectionStringRepositoryImpl(RestServiceFactory restFactory) {
        this.restFactory = restFactory;
    }

    @Override
    public Call<IoTHubConnectionStringResponse> getIoTHubConnectionString(String deviceIdentifier, Listener listener)
            throws InstantiationException {
        Call<IoTHubConnectionStringResponse> call = restFactory.getService().getIoTHubConnectionString(
                new BaseRequestBody<>("device.iothub.connectionstring.get",
                        new IoTHubConnectionStringPayload(deviceIdentifier)));
        call.enqueue(new ReplyCallback<IoTHubConnectionStringResponse>(listener::onFailure) {
            @Override
            protected void onReply(IoTHubConnectionStringResponse reply) {
                // A reply with no payload or with no string yields null here, so both cases fall
                // into the check below instead of throwing.
                String connectionString = reply.getPayload() != null ? reply.getPayload().getConnectionString() : null;
                // An empty string counts as missing: a payload whose string is "" reaches
                // onFailure with "No connection string", never onSuccess.
                if (connectionString == null || connectionString.isEmpty()) {
                    listener.onFailure("No connection string");
                } else {
                    listener.onSuccess(connectionString);
                }
            }
        });
        return call;
    }
}
