package com.obledex.app.compose.ui

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A full-width line in the theme's neutral light colour that separates list sections.
 */
@Composable
fun EloDivider(
    modifier: Modifier = Modifier,
    thickness: Dp = 2.dp
) {
    Divider(
        modifier = modifier,
        color = EloTheme.colors.neutralLightColor,
        thickness = thickness
    )
}
