/*
 * A CommandItem that carries one GATT characteristic, which can be reassigned.
 */
package com.syrolix.bivy.bluetooth

import android.bluetooth.BluetoothGattCharacteristic

class ReadCommand(var characteristic: BluetoothGattCharacteristic) : CommandItem()
