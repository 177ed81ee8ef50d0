/*
 * Builds a device.register request from the given identifier and this build's device type, queues
 * it through the current RestService, and turns the reply into the Listener's success or failure
 * by way of ReplyCallback.
 */
package com.application.aware.safetylink.data.repository;

import com.application.aware.safetylink.data.rest.RestServiceFactory;
import com.application.aware.safetylink.data.rest.base.BaseRequestBody;
import com.application.aware.safetylink.data.rest.base.ReplyCallback;
import com.application.aware.safetylink.data.rest.devicemanagement.DeviceManagementPayload;
import com.application.aware.safetylink.data.rest.devicemanagement.DeviceManagementResponse;
import com.application.aware.safetylink.utils.ConstantsProvider;

import retrofit2.Call;

/**
 * Sends "device.register" with the device type of this build.
 */
public class DeviceManagementRepositoryImpl implements DeviceManagementRepository {

    private final RestServiceFactory restFactory;
    private final ConstantsProvider constantsProvider;

    public DeviceManagementRepositoryImpl(RestServiceFactory restFactory, ConstantsProvider constantsProvider) {
        this.restFactory = restFactory;
        this.constantsProvider = constantsProvider;
    }

    @Override
    public Call<DeviceManagementResponse> registerDevice(String deviceIdentifier, Listener listener)
            throws InstantiationException {
        DeviceManagementPayload payload = new DeviceManagementPayload(deviceIdentifier, constantsProvider.getDeviceType());
        // getService throws InstantiationException when the stored server address cannot be
        // parsed; then nothing is queued and the caller must handle the exception.
        Call<DeviceManagementResponse> call = restFactory.getService().registerDevice(
                new BaseRequestBody<>("device.register", payload));
        // ReplyCallback sends non-2xx statuses, transport errors, empty bodies and error-flagged
        // replies to onFailure; only a clean reply reaches onSuccess, and its payload is not read.
        call.enqueue(new ReplyCallback<DeviceManagementResponse>(listener::onFailure) {
            @Override
            protected void onReply(DeviceManagementResponse reply) {
                listener.onSuccess();
            }
        });
        return call;
    }
}
