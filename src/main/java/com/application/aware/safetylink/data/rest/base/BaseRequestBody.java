package com.application.aware.safetylink.data.rest.base;

/**
 * The envelope of every "/api/1.0" call: {"type": "user.login", "payload": {...}}. The server
 * picks the operation by the type alone.
 */
public class BaseRequestBody<T> {

    private String type;

    private T payload;

    public BaseRequestBody() {
    }

    public BaseRequestBody(String type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }
}
