/*
 * Parameterless composable that delegates its entire UI to PublicRooms.
 */
package com.obledex.app.feature.groups

import androidx.compose.runtime.Composable

import com.obledex.app.feature.groups.ui.publicrooms.PublicRooms

@Composable
fun PublicRoomsContent() {
    PublicRooms()
}
