/*
 * Draws a small badge holding the unlocked label in the theme's primary color and bold overline
 * style, on a base-colored shape with a 2 dp primary border.
 */
package com.obledex.app.feature.shop.ui.common

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.shop.R

@Composable
public fun UnlockedBadge(modifier: Modifier = Modifier) {
    // The caller's modifier comes first and the badge comes before the padding, so the 6 by 4 dp
    // padding sits inside the border and background.
    Text(
        text = stringResource(R.string.unlocked_badge_label),
        modifier =
            modifier
                .badge(
                    borderColor = EloTheme.colors.primaryColor,
                    border = 2.dp,
                    color = EloTheme.colors.baseColor,
                )
                .padding(
                    horizontal = 6.dp,
                    vertical = 4.dp,
                ),
        color = EloTheme.colors.primaryColor,
        style = EloTheme.typography.overlineBold,
    )
}
