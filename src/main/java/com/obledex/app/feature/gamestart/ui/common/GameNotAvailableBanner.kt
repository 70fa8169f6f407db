/*
 * Shows a warning banner saying that the profile for a named game is not available, by filling
 * DefaultBanner with localized text and the premium styling from EloTheme. Only the subline string
 * resource takes an argument: gameName is formatted into it, while the headline is fixed. The
 * background is a left-to-right gradient between two premium colours, and the content colour also
 * tints the warning icon.
 */
package com.obledex.app.feature.gamestart.ui.common

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.banner.DefaultBanner
import com.obledex.app.feature.gamestart.R
import com.obledex.app.ui.assets.R as AssetsR

/**
 * The expression body returns what DefaultBanner emits. The caller's modifier is passed through
 * unchanged, so its size and placement are set outside.
 */
@Composable
fun GameNotAvailableBanner(
    gameName: String,
    modifier: Modifier = Modifier,
) = DefaultBanner(
    headline = stringResource(
        R.string.game_profile_not_available_headline,
    ),
    subline = stringResource(
        R.string.game_profile_not_available_subline,
        gameName,
    ),
    modifier = modifier,
    background = Brush.horizontalGradient(
        listOf(
            EloTheme.colors.premiumColor1,
            EloTheme.colors.premiumColor2,
        ),
    ),
    contentColor = EloTheme.colors.premiumContentColor,
    icon = {
        Icon(
            painter = painterResource(id = AssetsR.drawable.icon_warning),
            contentDescription = "Game Icon",
            tint = EloTheme.colors.premiumContentColor,
        )
    },
)
