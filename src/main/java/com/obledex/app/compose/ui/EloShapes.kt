/*
 * Shared shape constants: a circle for avatars and rounded rectangles with corner radii from 2 dp
 * to 18 dp.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object EloShapes {
    val avatar = CircleShape
    val group = RoundedCornerShape(12.dp)
    val game = RoundedCornerShape(12.dp)
    val badge = RoundedCornerShape(6.dp)
    val smallBadge = RoundedCornerShape(2.dp)
    val bigRoundedBox = RoundedCornerShape(18.dp)

}
