package com.application.aware.safetylink.data.rest.base;

/**
 * The failure half of the repositories' listeners.
 */
public interface ErrorListener {
    void onFailure(String message);
}
