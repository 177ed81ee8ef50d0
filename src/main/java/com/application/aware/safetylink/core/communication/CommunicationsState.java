package com.application.aware.safetylink.core.communication;

import com.application.aware.safetylink.core.ConnectionStatus;

import java.util.concurrent.atomic.AtomicReference;

/**
 * State of the monitoring-center link: whether its TCP connection is up, and which route its last
 * outbound message took. CommunicationsThread reports copies, so a reported state does not change
 * afterwards.
 */
public class CommunicationsState {
    public enum Status {
        /** Not started, stopped, or the connection string was unusable. */
        STOPPED,
        /** Opening the TCP connection. */
        CONNECTING,
        /** Connected: messages flow both ways. */
        ACTIVE,
        /** The connection failed or was lost; the link retries by itself. */
        DISCONNECTED
    }

    public final AtomicReference<Status> status;
    public final AtomicReference<ConnectionStatus> connectionStatus;

    public CommunicationsState() {
        status = new AtomicReference<>(Status.STOPPED);
        connectionStatus = new AtomicReference<>(ConnectionStatus.NONE);
    }

    public CommunicationsState(CommunicationsState source) {
        status = new AtomicReference<>(source.status.get());
        connectionStatus = new AtomicReference<>(source.connectionStatus.get());
    }
}
