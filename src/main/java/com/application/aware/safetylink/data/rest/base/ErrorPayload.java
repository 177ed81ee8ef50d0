package com.application.aware.safetylink.data.rest.base;

/**
 * Reply payload part that every reply shares: the error text of a failed call ("error").
 */
public class ErrorPayload {

    public String error;

    public String getError() {
        return error;
    }
}
