/*
 * Holds two fixed composable contents for the group settings header as shared lambda instances: a
 * 24 dp camera icon drawn inside a box, and a 24 dp progress spinner. Both read their colors from
 * EloTheme when composed, so they follow the current theme.
 */
@file:Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")

package com.obledex.app.feature.groups.ui.settings

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.R

internal object ComposableSingletonsGroupSettingsHeaderKt {
    internal val lambda1: @Composable BoxScope.() -> Unit =
        @Composable
        {
            Icon(
                painterResource(R.drawable.icon_camera),
                null,
                Modifier.size(24.dp),
                EloTheme.colors.neutralColor,
            )
        }
    /**
     * The receiver is AnimatedVisibilityScope, so this content can only be passed where an
     * AnimatedVisibility block supplies that scope.
     */
    internal val lambda2: @Composable AnimatedVisibilityScope.() -> Unit =
        @Composable
        {
            CircularProgressIndicator(
                Modifier.size(24.dp),
                EloTheme.colors.contentColor,
                EloTheme.dimensions.progressIndicatorStrokeWidth,
            )
        }
}
