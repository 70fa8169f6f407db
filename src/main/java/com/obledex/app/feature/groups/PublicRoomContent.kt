/*
 * Composable entry point that renders PublicRoom with no arguments.
 */
package com.obledex.app.feature.groups

import androidx.compose.runtime.Composable

import com.obledex.app.feature.groups.ui.publicroom.PublicRoom

@Composable
fun PublicRoomContent() {
    PublicRoom()
}
