package com.application.aware.safetylink.data.rest.base;

/**
 * Marker for the objects sent as a request's payload. Gson writes their fields as they are named,
 * leaving null fields out.
 */
public interface BasePayload {
}
