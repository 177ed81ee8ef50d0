/*
 * Declares the connection-string fetch: the queued request is returned, and the Listener gets
 * either the string or a failure message.
 */
package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.rest.configuration.IoTHubConnectionStringResponse;

import retrofit2.Call;

/**
 * Fetches, after sign-in, how this device reaches the monitoring center:
 * "HostName=&lt;host&gt;;Port=&lt;port&gt;;SharedAccessKey=&lt;key&gt;".
 */
public interface IoTHubConnectionStringRepository {
    Call<IoTHubConnectionStringResponse> getIoTHubConnectionString(String deviceIdentifier, Listener listener)
            throws InstantiationException;

    interface Listener {
        void onSuccess(String connectionString);
        void onFailure(String message);
    }
}
