/*
 * Keeps composable lambdas as top-level values, so each is built once and the same instance can be
 * passed wherever a content slot is needed. One fills a box with an icon, and two fill lazy-list
 * items.
 */
package com.obledex.app.ui.gameoftheweek.view

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.game.R

/**
 * Draws the highscores drawable at 24 dp, tinted with the theme's content colour; the null content
 * description gives the icon no accessibility label of its own.
 */
internal val highscoresIconButton: @Composable BoxScope.() -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.icon_highscores),
        contentDescription = null,
        modifier = Modifier
            .size(24.dp),
        tint = EloTheme.colors.contentColor
    )
}

/**
 * Adds a divider with 12 dp of padding above and below it.
 */
internal val dividerItem: @Composable LazyItemScope.() -> Unit = {
    EloDivider(Modifier.padding(vertical = 12.dp))
}

/**
 * Shows the empty-state view with the EloEmptyStateUris.empty asset.
 */
internal val emptyStateItem: @Composable LazyItemScope.() -> Unit = {
    EmptyStateView(
        "",
        null,
        EloEmptyStateUris.empty
    )
}
