package com.application.aware.safetylink.data.rest.escalations;

import com.application.aware.safetylink.data.rest.base.BaseResponse;
import com.application.aware.safetylink.data.rest.base.ErrorPayload;

/**
 * Reply of "escalations.update"; only the error text matters.
 */
public class EscalationsUpdateResponse extends BaseResponse<ErrorPayload> {
}
