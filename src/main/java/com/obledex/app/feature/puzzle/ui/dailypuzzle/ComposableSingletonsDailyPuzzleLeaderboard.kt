/*
 * Supplies fixed leaderboard pieces as reusable composable lambdas: two LazyItemScope text rows
 * meant for list content and one empty BoxScope lambda. Both text rows take their color and
 * caption typography from EloTheme, so they follow the active theme.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.events.R

object ComposableSingletonsDailyPuzzleLeaderboard {
    /**
     * A literal ellipsis, full width with 12 dp vertical padding in the content color; it uses no
     * string resource, so it is never translated.
     */
    @JvmField
    val `lambda--1764789716`: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "...",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.caption,
        )
    }

    /**
     * Empty-leaderboard row: centered italic caption in the neutral color, with padding half that
     * of the ellipsis row.
     */
    @JvmField
    val lambda424955887: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.puzzle_leaderboard_nobody_yet),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            color = EloTheme.colors.neutralColor,
            fontStyle = FontStyle.Italic,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.caption,
        )
    }

    /**
     * Draws nothing; passing it where BoxScope content is required leaves that slot empty.
     */
    @JvmField
    val `lambda--175162429`: @Composable (BoxScope.() -> Unit) = {}
}
