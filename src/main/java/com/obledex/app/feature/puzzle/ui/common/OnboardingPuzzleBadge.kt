/*
 * Shows the onboarding-puzzle label as a small centred badge. Its text and fill colours come from
 * PuzzleLeagueColors, and its border colour defaults to the theme's base colour but callers may
 * pass null.
 */
package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.badge
import com.obledex.app.feature.events.R

@Composable
@NonRestartableComposable
internal fun OnboardingPuzzleBadge(modifier: Modifier = Modifier, borderColor: Color? = EloTheme.colors.baseColor) {
    // The fixed null argument gives every badge the same palette, whatever the caller passes.
    val colors = PuzzleLeagueColors.colors(null)
    Text(
        text = stringResource(R.string.onboarding_puzzle_label),
        style = EloTheme.typography.overlineBold,
        color = colors.textColor,
        textAlign = TextAlign.Center,
        modifier = modifier
            .badge(colors.background, 2.dp, borderColor, BadgeShape, true)
            .padding(horizontal = 6.dp, vertical = 2.dp)
    )
}
