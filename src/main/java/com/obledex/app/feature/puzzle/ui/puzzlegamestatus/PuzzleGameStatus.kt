/*
 * Draws puzzle trophy status tiles in Compose. AggregatedPuzzleStatus places one 88 dp tile per
 * TrophyCount in a centered row, and PuzzleGameStatus draws each tile as an icon, an optional
 * label and a count. Tapping a tile in the row sets the value of the state returned by
 * rememberPuzzleGameStatusDetailsDialog to true. PuzzleGameStatus keeps no state of its own and
 * chooses its icon and count text from its trophy and count alone.
 */
package com.obledex.app.feature.puzzle.ui.puzzlegamestatus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.TrophyCount
import com.obledex.app.feature.puzzle.ui.common.PuzzleTrophy
import com.obledex.app.feature.tournament.domain.models.Trophy

@Composable
fun AggregatedPuzzleStatus(
    trophyCounts: Collection<TrophyCount>,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        for (trophyCount in trophyCounts) {
            // Called once per entry inside the loop, so each tile gets its own state and the
            // number of calls follows the size of trophyCounts.
            val dialogState = rememberPuzzleGameStatusDetailsDialog(
                trophy = trophyCount.trophy,
                count = trophyCount.count
            )

            // Only the four puzzle trophies get a label. Any other Trophy yields null, so that
            // tile shows no label text.
            val label = when (trophyCount.trophy) {
                Trophy.RubyPuzzle -> stringResource(R.string.puzzle_achievement_ruby)
                Trophy.GoldPuzzle -> stringResource(R.string.puzzle_achievement_gold)
                Trophy.SilverPuzzle -> stringResource(R.string.puzzle_achievement_silver)
                Trophy.BluePuzzle -> stringResource(R.string.puzzle_achievement_blue)
                else -> null
            }

            // Keyed on dialogState, so the lambda is rebuilt only when a different state object
            // comes back, and the click callback stays the same across recompositions.
            val onClick = remember(dialogState) {
                {
                    dialogState.value = true
                }
            }

            // Tiles in the row pass no gamePackage, and the 88 dp width leaves room around the 75
            // dp icon for the label.
            PuzzleGameStatus(
                trophy = trophyCount.trophy,
                count = trophyCount.count,
                gamePackage = null,
                modifier = Modifier
                    .width(88.dp)
                    .clickableNoIndication(
                        onClick = onClick
                    ),
                label = label,
            )
        }
    }
}

@Composable
fun PuzzleGameStatus(
    trophy: Trophy?,
    count: Int,
    gamePackage: GamePackage?,
    modifier: Modifier = Modifier,
    label: String? = null
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A missing trophy or a count of zero or less shows a generic puzzle icon at 20% alpha
        // instead of the trophy art. For example, GoldPuzzle with count 0 still gets the faded
        // icon.
        if (trophy == null || count <= 0) {
            Icon(
                painter = painterResource(id = R.drawable.icon_puzzle_filled),
                contentDescription = null,
                modifier = Modifier.size(75.dp),
                tint = EloTheme.colors.contentColor.copy(alpha = 0.2f)
            )
        } else {
            PuzzleTrophy(
                trophy = trophy,
                modifier = Modifier.size(75.dp),
                gamePackage = gamePackage,
            )
        }

        if (label != null) {
            // Kept to one ellipsized line, so a long label cannot add height to the tile.
            Text(
                text = label,
                modifier = Modifier.padding(horizontal = 2.dp),
                color = EloTheme.colors.neutralDarkColor,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = EloTheme.typography.overline
            )
        }

        // Zero or a negative count shows a dash instead of a number.
        if (count <= 0) {
            Text(
                text = "-",
                color = EloTheme.colors.contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.button
            )
        } else {
            // The integer_label resource formats the count, then "x" is appended. A count of 3
            // gives "3x" if the resource prints the number plainly.
            val integerLabel = stringResource(com.obledex.app.ui.foundation.R.string.integer_label, count) + "x"

            Text(
                text = integerLabel,
                color = EloTheme.colors.contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.button
            )
        }
    }
}
