/*
 * Holds a volume level together with a separate muted flag.
 */
package com.obledex.app.compose.ui

data class DeviceVolume(
    val volume: Int,
    val muted: Boolean
)
