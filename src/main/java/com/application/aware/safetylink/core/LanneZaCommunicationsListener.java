package com.application.aware.safetylink.core;

import com.application.aware.safetylink.core.calamp.CalAMP_Constants;
import com.application.aware.safetylink.core.communication.CommunicationsState;

/**
 * Screens register this with the service to follow the monitoring-center link. Calls may arrive
 * on the link's own threads.
 */
public interface LanneZaCommunicationsListener {
    /**
     * An outbound message left the device (sent) or could not be sent; messageId is the id the
     * service returned when the message was queued.
     */
    void onCommunicationsTransmitResult(boolean sent, int messageId, String text);

    void onCommunicationsConnectionStatusChange(ConnectionStatus status);

    void onCommunicationsStateChange(CommunicationsState state);

    /**
     * An inbound message: MONITOR_STATE with a MonitorCenterState, CONFIGURATION_INFO with a
     * MonitorCenterConfigurationInformation, TEXT_MESSAGE with a MonitorCenterTextMessage.
     */
    void onCommunicationsSignalService(CalAMP_Constants.ALONE_MESSAGE_TYPE type, Object payload);

    void onCommunicationsStatusChange(CommunicationsState.Status status, String text);
}
