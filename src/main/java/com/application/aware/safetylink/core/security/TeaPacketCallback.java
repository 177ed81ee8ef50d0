package com.application.aware.safetylink.core.security;

import java.io.IOException;

/**
 * Receives what TEAPacket produces: decoded inbound payloads and framed outbound packets.
 */
public interface TeaPacketCallback {
    /**
     * One inbound frame passed its checks; Message is its decrypted payload.
     */
    void TeapacketRcvdPacket(byte[] Message) throws InterruptedException;

    /**
     * An outbound payload was framed and encrypted by TEAPacket.SendPacket; Message is the frame,
     * ready for the transport.
     */
    void TeapacketSendPacket(byte[] Message) throws IOException;
}
