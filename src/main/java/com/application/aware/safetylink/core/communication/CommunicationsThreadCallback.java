package com.application.aware.safetylink.core.communication;

import com.application.aware.safetylink.core.calamp.CalAMP_Constants;

/**
 * What CommunicationsThread reports to its owner. Calls arrive on the link's own threads, never
 * on the main thread.
 */
public interface CommunicationsThreadCallback {
    /**
     * The connection status changed; statusMsg says why (address, error text).
     */
    void reportingStatus(CommunicationsState.Status status, String statusMsg);

    /**
     * A copy of the whole state, after any change of status or route.
     */
    void reportingState(CommunicationsState state);

    /**
     * Outcome of one queued message; messageId is the message id that queueMessage returned.
     */
    void reportingTransmitResult(boolean success, int messageId, String statusMsg);

    /**
     * An inbound message: MONITOR_STATE with a MonitorCenterState, CONFIGURATION_INFO with a
     * MonitorCenterConfigurationInformation, TEXT_MESSAGE with a MonitorCenterTextMessage.
     */
    void SignalService(CalAMP_Constants.ALONE_MESSAGE_TYPE type, Object value);
}
