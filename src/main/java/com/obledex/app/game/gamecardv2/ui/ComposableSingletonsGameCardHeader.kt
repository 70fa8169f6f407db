/*
 * Keeps the game card header's fixed composable lambdas as fields of one object, so each lambda
 * instance is created once and shared by every caller. Three of them draw a gem icon and two
 * colored badges inside whatever box the caller sizes. One draws the end-aligned title with inline
 * content, and one draws a dimmed settings icon.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.NotificationBadge
import com.obledex.app.ui.assets.R

internal object ComposableSingletonsGameCardHeader {
    /**
     * The String parameter is ignored; the shape matches Compose's InlineTextContent children, and
     * fillMaxSize fills whatever placeholder the caller sets. Color.Unspecified leaves the
     * drawable's own colors untinted.
     */
    internal val lambdaGemIcon: @Composable (String) -> Unit = {
        Icon(
            painter = painterResource(R.drawable.icon_gem),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            tint = Color.Unspecified
        )
    }

    /**
     * Differs from lambdaWarningBadge only in the theme color passed second.
     */
    internal val lambdaOnlineBadge: @Composable (String) -> Unit = {
        NotificationBadge(
            Modifier.fillMaxSize(),
            EloTheme.colors.onlineColor,
            Color.White,
            1.dp
        )
    }

    internal val lambdaWarningBadge: @Composable (String) -> Unit = {
        NotificationBadge(
            Modifier.fillMaxSize(),
            EloTheme.colors.warningColor,
            Color.White,
            1.dp
        )
    }

    // Single-line, end-aligned title that can embed the header's inline icons and badges
    internal val lambdaTitleEnd: @Composable AnimatedContentScope.(AnnotatedString) -> Unit = { titleEnd ->
        Text(
            text = titleEnd,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            inlineContent = InlineContent
        )
    }

    /**
     * Fixed at 24dp. Alpha 0.55 dims the ambient content color, so white content draws at 55%
     * opacity.
     */
    internal val lambdaSettingsIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.icon_settings),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = LocalContentColor.current.copy(alpha = 0.55f)
        )
    }
}
