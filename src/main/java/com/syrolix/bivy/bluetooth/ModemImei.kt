package com.syrolix.bivy.bluetooth

data class ModemImei(var messageType: Byte, var imei: String) {
    fun sizeOf(): Int {
        // This counts characters, which equals bytes only for single-byte text such as ASCII
        // digits.
        return 1 //messageType: 1 byte
            .plus(imei.length) //length of imei
    }
}
