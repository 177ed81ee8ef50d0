package com.application.aware.safetylink.data.rest.escalations;

import com.application.aware.safetylink.data.rest.base.BasePayload;

/**
 * Payload of "escalations.get": empty, the session names the user.
 */
public class EscalationsGetPayload implements BasePayload {
}
