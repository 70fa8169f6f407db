/*
 * Renders an opponent's difficulty as a small rounded badge. Each difficulty case picks a
 * background and text color pair from EloTheme and a localized label, and both go into one Text.
 */
package com.obledex.app.compose.ui.scoring

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.scoring.OpponentDifficulty
import com.obledex.app.core.utils.toOrdinal
import com.obledex.app.ui.foundation.R

@Composable
fun OpponentDifficulty(
    difficulty: OpponentDifficulty,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = EloTheme.typography.overline,
) {
    // This when has no else branch, so these four cases cover every OpponentDifficulty value and
    // each one yields a fill and text color pair.
    val (background, contentColor) = with(EloTheme.colors) {
        when (difficulty) {
            OpponentDifficulty.NewOnElo -> primaryColor to baseColor
            is OpponentDifficulty.NewPlayer -> secondaryColor to baseColor
            OpponentDifficulty.Easy -> neutralLightColor to contentColor
            // Hard reverses the usual scheme, using the content color as the fill with
            // base-colored text.
            OpponentDifficulty.Hard -> contentColor to baseColor
        }
    }

    val label = when (difficulty) {
        OpponentDifficulty.NewOnElo -> stringResource(R.string.new_user_label)
        is OpponentDifficulty.NewPlayer -> stringResource(R.string.new_player_label, (difficulty.matchCount + 1).toOrdinal())
        OpponentDifficulty.Easy -> stringResource(R.string.easy_label)
        OpponentDifficulty.Hard -> stringResource(R.string.hard_label)
    }

    // Background is applied before padding, so the rounded fill also covers the 2.dp side padding.
    Text(
        text = label,
        modifier = modifier
            .background(background, RoundedCornerShape(2.dp))
            .padding(horizontal = 2.dp),
        color = contentColor,
        textAlign = TextAlign.Center,
        style = textStyle,
    )
}
