/*
 * Maps the design system's icon names onto Material vector icons, and draws an icon at a size from
 * EloIconSize, tinted in the colour given and with no content description.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The vector icons of the design system, drawn with Material's icon set.
 */
object EloIcons {
    /**
     * Each getter returns the Material icon on every read; the auto-mirrored arrow flips in
     * right-to-left layouts.
     */
    val arrowForward: ImageVector get() = Icons.AutoMirrored.Filled.ArrowForward
    val searchPerson: ImageVector get() = Icons.Filled.Search
    val VacationRelax: ImageVector get() = Icons.Filled.DateRange
}

/**
 * The size is used as both width and height of the drawn icon.
 */
enum class EloIconSize(val size: Dp) {
    Large(32.dp)
}

@Composable
fun EloIcon(
    icon: ImageVector,
    size: EloIconSize,
    color: Color,
    modifier: Modifier = Modifier
) {
    // contentDescription is null, so accessibility services treat the icon as decoration.
    Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = modifier.size(size.size),
        tint = color
    )
}
