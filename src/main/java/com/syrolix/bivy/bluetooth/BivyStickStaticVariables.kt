/*
 * Process-wide flag that keeps default-length scans running on Android 14 and later.
 */
package com.syrolix.bivy.bluetooth

class BivyStickStaticVariables {
    companion object {
        var scanConstantly = false
    }
}
