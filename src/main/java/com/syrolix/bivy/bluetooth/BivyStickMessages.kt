package com.syrolix.bivy.bluetooth

/*
 * Message type bytes of the Bivy Stick V2 protocol: the one table that the SDK and anything
 * playing the stick share. The type is the first byte of a frame's body, after [0x96][length LE16].
 *
 *   app -> stick (custom write characteristic)     stick -> app (custom notify characteristic)
 *   0x01 GET_FIRMWARE_VERSION                        0x81 RESPONSE_FIRMWARE_VERSION  [n LE16][ASCII]
 *   0x02 GET_MODEM_IMEI                              0x82 RESPONSE_MODEM_IMEI        [ASCII IMEI]
 *   0x03 GET_LAST_SIGNAL                             0x83 RESPONSE_SAT_SIGNAL        [strength]
 *   0x04 GET_MESSAGE_BUFFER_INFO                     0x84 RESPONSE_MESSAGE_BUFFER_INFO
 *                                                         [pending in LE32][pending out LE32][info LE32]
 *   0x05 GET_QUEUED_MESSAGE                          0x85 RESPONSE_INBOUND_MESSAGE   [m LE16][m bytes]
 *   0x06 GET_CHARGE_PORT_INFO                        0x86 RESPONSE_CHARGE_PORT_INFO  [charging 0|1]
 *   0x20 SET_TRACKING  [minutes][0]                  0xA0 RESPONSE_TRACKING_STATE
 *                                                         [0 check-in pressed | 1 on | 2 off]
 *   0x21 SET_SOS  [active][suppress][acknowledge]    0xA1 RESPONSE_SOS_STATE         [active]
 *   0x30 SEND_MESSAGE  [n LE16][n bytes]             (answered by 0x84 once it has gone out)
 *                                                    0xC0 RESPONSE_APP_TIMER_TICK    (no body)
 *                                                    0xC1 RESPONSE_LOCATION
 *                                     [yy][month][day][hour][minute][second][lat LE32][lon LE32] (1e-7 deg)
 *
 * A response to a request is the request's type with the top bit set; the stick sends the 0xCx
 * messages on its own.
 */

enum class GetMessages(val value: Byte) {
    GET_FIRMWARE_VERSION(0x01),
    GET_MODEM_IMEI(0x02),
    GET_LAST_SIGNAL(0x03),
    GET_MESSAGE_BUFFER_INFO(0x04),
    GET_QUEUED_MESSAGE(0x05),
    GET_CHARGE_PORT_INFO(0x06),
}

enum class SetMessages(val value: Byte) {
    SET_TRACKING(0x20),
    SET_SOS(0x21),
}

enum class SendMessages(val value: Byte) {
    SEND_MESSAGE(0x30),
}

enum class ResponseMessages(val value: Byte) {
    RESPONSE_FIRMWARE_VERSION(0x81.toByte()),
    RESPONSE_MODEM_IMEI(0x82.toByte()),
    RESPONSE_SAT_SIGNAL(0x83.toByte()),
    RESPONSE_MESSAGE_BUFFER_INFO(0x84.toByte()),
    RESPONSE_INBOUND_MESSAGE(0x85.toByte()),
    RESPONSE_CHARGE_PORT_INFO(0x86.toByte()),
    RESPONSE_TRACKING_STATE(0xA0.toByte()),
    RESPONSE_SOS_STATE(0xA1.toByte()),
    RESPONSE_APP_TIMER_TICK(0xC0.toByte()),
    RESPONSE_LOCATION(0xC1.toByte()),
}
