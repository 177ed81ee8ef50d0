package com.application.aware.safetylink.core.calamp;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import timber.log.Timber;

/**
 * Base of the outbound (device to center) messages. Each one takes the next sequence number when
 * it is created; the sequence number is also the message id that transmit results report.
 * All multi-byte fields are big-endian.
 * <pre>
 * options header   see CalAMP_OptionsHeader
 * [0]      service type (the buildMessage argument; 1 = acknowledged request)
 * [1]      message type: 2 = event report (CalAMP_EventReport), 9 = generic change info
 *          (CalAMP_GenericChangeInfo)
 * [2..3]   sequence number, 1..65535, then wraps to 1; kept across restarts
 * [4..7]   update time: when the message was created, epoch seconds (unsigned)
 * [8..]    body of the message type
 * </pre>
 */
public abstract class CalAMP_EventBasic {
    public static final int MESSAGE_TYPE_EVENT_REPORT = 2;
    public static final int MESSAGE_TYPE_GENERIC_CHANGE_INFO = 9;

    private static final String TAG = "CalAMP_EventBasic";
    private static final String SEQUENCE_PREFERENCES = "calamp_sequence";
    private static final String SEQUENCE_KEY = "sequence_number";
    private static final Object sequenceLock = new Object();

    private final int sequenceNumber;
    private final long updateTimeMs;

    protected CalAMP_EventBasic(Context context) {
        sequenceNumber = nextSequenceNumber(context);
        updateTimeMs = System.currentTimeMillis();
    }

    private static int nextSequenceNumber(Context context) {
        synchronized (sequenceLock) {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(SEQUENCE_PREFERENCES, Context.MODE_PRIVATE);
            int next = preferences.getInt(SEQUENCE_KEY, 0) % 0xFFFF + 1;
            preferences.edit().putInt(SEQUENCE_KEY, next).apply();
            return next;
        }
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Writes header and message into buffer from index 0.
     *
     * @return the number of bytes written, or 0 when the message does not fit (nothing is then
     * to be sent)
     */
    public int buildMessage(int serviceType, CalAMP_OptionsHeader optionsHeader, byte[] buffer) {
        ByteBuffer out = ByteBuffer.wrap(buffer);
        try {
            optionsHeader.write(out);
            out.put((byte) serviceType);
            out.put((byte) getMessageType());
            out.putShort((short) sequenceNumber);
            out.putInt((int) (updateTimeMs / 1000));
            writeBody(out);
            return out.position();
        } catch (BufferOverflowException | IllegalArgumentException e) {
            Timber.tag(TAG).w(e, "message %d does not fit", sequenceNumber);
            return 0;
        }
    }

    protected abstract int getMessageType();

    /**
     * Writes the body after the message header.
     */
    protected abstract void writeBody(ByteBuffer out);
}
