package com.syrolix.bivy.bluetooth

/**
 * Connection states the SDK reports through the connection callback, as value. They run from no
 * usable Bluetooth, through disconnected and connecting, to a connected stick that is ready for
 * commands.
 */
enum class BivyStickState(val value: Int) {
    STATE_OFF(0),
    STATE_BLUETOOTH_UNAVAILABLE(1),
    STATE_DISCONNECTED(2),
    STATE_CONNECTING(3),
    STATE_CONNECTED(4),
    STATE_READY(5),
    STATE_FAILED_TO_CONNECT(6),
}
