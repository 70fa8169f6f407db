/*
 * Keeps two stored composable lambdas for the settings header: a camera icon meant for Box content
 * and a progress indicator meant for AnimatedVisibility content. Both are 24 dp square, but each
 * uses a different theme color.
 */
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

/**
 * The BoxScope receiver means it can only be called inside a Box. It is tinted with the neutral
 * color, while the indicator below uses the content color.
 */
internal val cameraIcon: @Composable BoxScope.() -> Unit =
    {
        Icon(
            painter = painterResource(id = R.drawable.icon_camera),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = EloTheme.colors.neutralColor,
        )
    }

/**
 * The AnimatedVisibilityScope receiver limits it to AnimatedVisibility content. Its stroke width
 * comes from the theme dimensions rather than the library default.
 */
internal val uploadProgressIndicator: @Composable AnimatedVisibilityScope.() -> Unit =
    {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = EloTheme.colors.contentColor,
            strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth,
        )
    }
