package com.application.aware.safetylink.core.calamp;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * Generic change info (message type 9): asks the center to change a setting. Body, after the
 * message header of CalAMP_EventBasic:
 * <pre>
 * [0]     change type (CalAMP_Constants.GENERIC_CHANGE_INFO_TYPE value)
 * [1]     value length n
 * [2..]   value; SAFETY_TIMER_CONTROL: 1 byte, 1 = enable, 0 = disable
 * </pre>
 * The center answers with a MONITOR_STATE whose event code is SAFETY_TIMER_CONTROL (500).
 */
public class CalAMP_GenericChangeInfo extends CalAMP_EventBasic {
    private final CalAMP_Constants.GENERIC_CHANGE_INFO_TYPE changeType;
    private final boolean enable;

    public CalAMP_GenericChangeInfo(CalAMP_Constants.GENERIC_CHANGE_INFO_TYPE changeType, boolean enable, Context context) {
        super(context);
        this.changeType = changeType;
        this.enable = enable;
    }

    @Override
    protected int getMessageType() {
        return MESSAGE_TYPE_GENERIC_CHANGE_INFO;
    }

    @Override
    protected void writeBody(ByteBuffer out) {
        out.put((byte) changeType.value);
        out.put((byte) 1);
        out.put((byte) (enable ? 1 : 0));
    }
}
