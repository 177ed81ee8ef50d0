package com.application.aware.safetylink.core.mon;

import java.nio.charset.StandardCharsets;

/**
 * Operator text sent by the monitoring center in a TEXT_MESSAGE:
 * <pre>
 * [0]         0x02 (TEXT_MESSAGE)
 * [1]         sender length n
 * [2..n+1]    sender, UTF-8
 * [n+2..]     text, UTF-8 (the rest of the message)
 * </pre>
 */
public class MonitorCenterTextMessage {
    public final String from;
    public final String text;

    /**
     * A sender length beyond the message is cut to what is there; the text is then empty.
     */
    public MonitorCenterTextMessage(byte[] messageData) {
        int fromLength = messageData.length > 1 ? Math.min(messageData[1] & 0xff, messageData.length - 2) : 0;
        int textStart = Math.min(2 + fromLength, messageData.length);
        from = new String(messageData, Math.min(2, messageData.length), fromLength, StandardCharsets.UTF_8);
        text = new String(messageData, textStart, messageData.length - textStart, StandardCharsets.UTF_8);
    }
}
