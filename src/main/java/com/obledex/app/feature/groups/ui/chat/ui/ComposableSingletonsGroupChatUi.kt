/*
 * Holds three top-level composable lambdas with a BoxScope receiver, one instance per icon. The
 * statistics and settings icons are plain 24 dp icons with the default tint. The dice icon is
 * drawn at 30 dp over a box filled with the gradient button background.
 */
package com.obledex.app.feature.groups.ui.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Box
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.R

/**
 * No tint is given, so the material Icon default tint applies.
 */
@Suppress("ktlint:standard:property-naming")
internal val groupChatStatisticsIcon: @Composable BoxScope.() -> Unit = {
    Icon(
        painter = painterResource(R.drawable.icon_statistics),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
    )
}

/**
 * Same shape as the statistics icon; only the drawable differs.
 */
@Suppress("ktlint:standard:property-naming")
internal val groupChatSettingsIcon: @Composable BoxScope.() -> Unit = {
    Icon(
        painter = painterResource(R.drawable.icon_settings),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
    )
}

/**
 * Order matters: the Box is emitted first and fills the parent, so the dice icon emitted after it
 * paints on top. backgroundColor(true) picks the enabled state, and its State value is cast to
 * Brush for the background call.
 */
@Suppress("ktlint:standard:property-naming")
internal val groupChatDiceGameIcon: @Composable BoxScope.() -> Unit = {
    // Fills the icon with the enabled background of the default gradient button
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = EloButtonDefaults.gradientButtonColors()
                    .backgroundColor(true)
                    .value as Brush,
            ),
    )
    Icon(
        painter = painterResource(R.drawable.icon_dice),
        contentDescription = null,
        tint = EloTheme.colors.baseColor,
        modifier = Modifier.size(30.dp),
    )
}
