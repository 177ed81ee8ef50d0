package com.application.aware.safetylink.data.rest.devicemanagement;

import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;

/**
 * Reply of "device.register"; only the error text matters.
 */
public class DeviceManagementResponse extends BaseResponse<ErrorPayload> {
}
