/*
 * Groups four Dp sizes for list heights, avatars and game icons.
 */
package com.obledex.app.compose.ui

import androidx.compose.ui.unit.Dp

data class ItemSizes(
    val listHeight: Dp,
    val smallListHeight: Dp,
    val bigListAvatarSize: Dp,
    val bigListGameIconSize: Dp
)
