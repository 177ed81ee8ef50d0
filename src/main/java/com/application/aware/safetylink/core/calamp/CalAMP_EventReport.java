package com.application.aware.safetylink.core.calamp;

import android.content.Context;
import android.location.Location;

import com.application.aware.safetylink.core.location.LocationPosition;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Event report (message type 2): an event code with the last position and the action's
 * parameters. Body, after the message header of CalAMP_EventBasic:
 * <pre>
 * [0..3]    time of fix, epoch seconds; 0 = no fix (latitude, longitude and accuracy are then 0)
 * [4..7]    latitude, signed, 1e-7 degrees
 * [8..11]   longitude, signed, 1e-7 degrees
 * [12..13]  horizontal accuracy, metres, 0xFFFF when unknown or larger
 * [14..15]  event code (CalAMP_Constants.EVENT_CODE_TYPE value)
 * [16]      parameter count k
 * [17..]    k parameters, each: DATA_TYPES id (1), value length (2), value (see ParameterPair)
 * </pre>
 */
public class CalAMP_EventReport extends CalAMP_EventBasic {
    private final CalAMP_Constants.EVENT_CODE_TYPE eventCode;
    private final Location position;
    private final List<ParameterPair> parameters;

    /**
     * @param location   last known position, may be null
     * @param parameters may be null for none (at most 255)
     */
    public CalAMP_EventReport(CalAMP_Constants.EVENT_CODE_TYPE eventCode, LocationPosition location,
                              List<ParameterPair> parameters, Context context) {
        super(context);
        this.eventCode = eventCode;
        this.position = location == null ? null : location.GetPosition();
        this.parameters = parameters == null ? new ArrayList<>() : new ArrayList<>(parameters);
    }

    @Override
    protected int getMessageType() {
        return MESSAGE_TYPE_EVENT_REPORT;
    }

    @Override
    protected void writeBody(ByteBuffer out) {
        if (position == null) {
            out.putInt(0).putInt(0).putInt(0).putShort((short) 0);
        } else {
            int accuracy = position.hasAccuracy() ? Math.min(Math.round(position.getAccuracy()), 0xFFFF) : 0xFFFF;
            out.putInt((int) (position.getTime() / 1000));
            out.putInt((int) Math.round(position.getLatitude() * 1e7));
            out.putInt((int) Math.round(position.getLongitude() * 1e7));
            out.putShort((short) accuracy);
        }
        out.putShort((short) eventCode.value);
        if (parameters.size() > 0xFF) {
            throw new IllegalArgumentException("too many parameters: " + parameters.size());
        }
        out.put((byte) parameters.size());
        for (ParameterPair parameter : parameters) {
            parameter.write(out);
        }
    }
}
