package com.application.aware.safetylink.core;

/**
 * The route the monitoring-center link used for its last outbound message.
 */
public enum ConnectionStatus {
    /** Nothing sent yet. */
    NONE,
    /** TCP connection to the monitoring center. */
    INTERNET,
    /** The Bivy satellite device. */
    BIVY
}
