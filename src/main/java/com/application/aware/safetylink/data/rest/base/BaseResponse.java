package com.application.aware.safetylink.data.rest.base;

/**
 * The envelope of every "/api/1.0" reply: {"error": false, "payload": {...}}. A reply with
 * "error": true is a failure even with a 2xx status; its payload then carries the message.
 */
public class BaseResponse<T> {

    private boolean error;

    private T payload;

    public boolean isError() {
        return error;
    }

    public boolean getError() {
        return error;
    }

    public T getPayload() {
        return payload;
    }
}
