/*
 * Open base class holding one mutable Boolean, isWriteCommand, which defaults to false.
 */
package com.syrolix.bivy.bluetooth

open class CommandItem(
    var isWriteCommand: Boolean = false
)
