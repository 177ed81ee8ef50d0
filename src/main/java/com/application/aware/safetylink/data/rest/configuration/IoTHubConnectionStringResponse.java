package com.application.aware.safetylink.data.rest.configuration;

import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;

/**
 * Reply of "device.iothub.connectionstring.get": where and with which key the device talks to
 * the monitoring center, "HostName=...;Port=...;SharedAccessKey=...".
 */
public class IoTHubConnectionStringResponse extends BaseResponse<IoTHubConnectionStringResponse.Payload> {

    public static class Payload extends ErrorPayload {

        private String connectionString;

        public String getConnectionString() {
            return connectionString;
        }
    }
}
