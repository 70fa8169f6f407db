/*
 * Builds a box-scoped composable that puts a small badge in a ranking row's corner, shown only for
 * an unranked actor.
 */
package com.obledex.app.screens.rankings.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme

/**
 * Returns a lambda with a BoxScope receiver so that align can come from the caller's Box; when the
 * flag is false, the lambda emits nothing.
 */
internal fun rankingItemBadge(isUnrankedActor: Boolean): @Composable BoxScope.() -> Unit = {
    if (isUnrankedActor) {
        // Draws a 20dp circle in the theme's secondary light colour, pinned to the top-end corner,
        // with a centred exclamation mark.
        Text(
            text      = "!",
            modifier  = Modifier
                .align(Alignment.TopEnd)
                .size(20.dp)
                .background(EloTheme.colors.secondaryLightColor, shape = CircleShape),
            color     = EloTheme.colors.contentColor,
            style     = EloTheme.typography.subtitle1,
            textAlign = TextAlign.Center,
        )
    }
}
