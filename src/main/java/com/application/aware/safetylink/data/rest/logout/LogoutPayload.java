package com.application.aware.safetylink.data.rest.logout;

import com.application.aware.safetylink.data.rest.base.BasePayload;

/**
 * Payload of "user.logout": empty, the session names the user.
 */
public class LogoutPayload implements BasePayload {
}
