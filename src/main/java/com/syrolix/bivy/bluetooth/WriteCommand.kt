/*
 * Describes one queued write: raw command bytes, an optional message object and flags marking SOS
 * or command traffic, with equality based on array contents rather than identity.
 */
package com.syrolix.bivy.bluetooth

class WriteCommand(
    var command: ByteArray? = null,
    var message: Any? = null,
    var isSosMessage: Boolean = false,
    var isSosInit: Boolean = false,
    var isCommandMessage: Boolean = false,
    var requiresActiveBivyStick: Boolean = false
) : CommandItem(true) {

    override fun hashCode(): Int {
        // Hashes array contents, not identity; flags are omitted, which stays consistent because
        // equal objects share command and message.
        var result = command?.contentHashCode() ?: 0
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as WriteCommand
        // Two null commands match; one null and one not never does.
        if (command != null) {
            if (other.command == null) return false
            if (!command.contentEquals(other.command)) return false
        } else if (other.command != null) return false

        if (message != other.message) return false
        if (isSosMessage != other.isSosMessage) return false
        if (isSosInit != other.isSosInit) return false
        if (isCommandMessage != other.isCommandMessage) return false
        if (requiresActiveBivyStick != other.requiresActiveBivyStick) return false
        return true
    }
}
