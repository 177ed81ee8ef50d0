/*
 * Maps each device generation to the exact advertised name used for filtering.
 */
package com.syrolix.bivy.bluetooth

enum class BivyStickVersion(val versionName: String) {
    BIVY_STICK_V1("BIVY"),
    BIVY_STICK_V2("Bivystick2"),
}
