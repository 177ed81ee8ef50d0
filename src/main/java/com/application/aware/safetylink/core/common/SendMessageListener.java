package com.application.aware.safetylink.core.common;

import com.application.aware.safetylink.core.calamp.CalAMP_Constants;

/**
 * Told by ActivitySendMessage how one action request to the monitoring center went.
 */
public interface SendMessageListener {
    /**
     * @param code       the result (ActivitySendMessage TRANSMIT_SUCCESS, RECEIVED_CONFIRM or
     *                   MONITOR_TIMEOUT)
     * @param info       the requested CalAMP_Constants.ALONE_ACTION_TYPE
     * @param resultType the answer: 3 transmitted, 4 confirmed, 5 timed out, or PROMPT_FATAL (1)
     *                   when the service refused to queue the request
     */
    void sendResult(int code, Object info, int resultType);

    /**
     * The request could not be transmitted; reason is the link's text.
     */
    void onTransmitFailed(CalAMP_Constants.ALONE_ACTION_TYPE action, String reason);
}
