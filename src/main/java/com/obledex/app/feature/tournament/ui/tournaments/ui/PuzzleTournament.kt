/*
 * Draws one card for a puzzle tournament: a game-package background clipped to a rounded shape, a
 * row with the package icon, the name and a second line that depends on the tournament subtype,
 * and badges laid over the top corners. The Box takes its size from the Row, and the background
 * and badges are placed against that size. The caller passes in now, which sets which daily run is
 * highlighted.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.NewBadgeSmall
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.feature.puzzle.ui.common.DailyPuzzleLeagueBadge
import com.obledex.app.feature.puzzle.ui.common.OnboardingPuzzleBadge
import com.obledex.app.feature.puzzle.ui.common.PuzzleProgress
import com.obledex.app.feature.tournament.domain.models.DailyPuzzleTournament
import com.obledex.app.feature.tournament.domain.models.OnboardingPuzzleTournament
import com.obledex.app.feature.tournament.domain.models.PuzzleTournament

import org.threeten.bp.ZonedDateTime

/**
 * Daily tournaments always get a progress row. Onboarding tournaments get progress or a
 * description. Any other subtype shows only the package name.
 */
@Composable
fun PuzzleTournament(
    puzzle: PuzzleTournament,
    now: ZonedDateTime,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier) {
        // matchParentSize fills the Box without adding to its measured size, so the card's height
        // comes from the Row alone.
        GamePackageBackground(
            gamePackage = puzzle.gamePackage,
            modifier = Modifier
                .matchParentSize()
                .clip(TournamentDefaults.tournamentPackageShape)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Aligning the icon to the top keeps it in place when the name and progress make the
            // column taller than 50 dp.
            GameIcon(
                url = puzzle.gamePackage.iconUrl,
                modifier = Modifier
                    .align(Alignment.Top)
                    .padding(
                        start = 6.dp
                    )
                    .size(50.dp),
            )
            Column(
                modifier = Modifier.padding(
                    start = 12.dp
                )
            ) {
                Text(
                    text = puzzle.gamePackage.name,
                    color = Color(puzzle.gamePackage.textColor),
                    style = EloTheme.typography.subtitle1,
                )
                if (puzzle is DailyPuzzleTournament) {
                    DailyPuzzleProgress(
                        puzzle,
                        now
                    )
                } else if (puzzle is OnboardingPuzzleTournament) {
                    // An onboarding tournament with no progress yet shows the package's desktop
                    // text instead of an empty progress row.
                    if (puzzle.progress != null) {
                        PuzzleProgress(
                            puzzle = puzzle.puzzle,
                            progress = puzzle.progress,
                            currentRunIndex = puzzle.currentRunIndex,
                            defaultColor = EloTheme.lightColors.contentColor,
                        )
                    } else {
                        // If localization or its desktop text is null, nothing is shown under the
                        // name.
                        puzzle.gamePackage.localization?.desktop?.let { desktop ->
                            Text(
                                text = desktop,
                                color = Color(puzzle.gamePackage.textColor),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                                style = EloTheme.typography.caption,
                            )
                        }
                    }
                }
            }
        }
        // A league badge takes the top-end corner when the puzzle has a league. Only an onboarding
        // tournament without a league gets the onboarding badge there, so the two never overlap.
        puzzle.puzzle.league?.let { league ->
            DailyPuzzleLeagueBadge(
                league = league,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(
                        x = 4.dp,
                        y = (-5).dp,
                    ),
                change = puzzle.leagueChange,
            )
        } ?: run {
            if (puzzle is OnboardingPuzzleTournament) {
                OnboardingPuzzleBadge(
                    modifier = Modifier.align(Alignment.TopEnd).offset(
                        x = 4.dp,
                        y = (-5).dp,
                    )
                )
            }
        }
        // The new badge sits at the opposite corner, with its x offset mirrored from the league
        // badge.
        if (puzzle.isNew) {
            NewBadgeSmall(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(
                        x = (-4).dp,
                        y = (-5).dp,
                    ),
            )
        }
    }
}

@Composable
private fun DailyPuzzleProgress(tournament: DailyPuzzleTournament, now: ZonedDateTime) {
    // When there is no progress yet, an empty progress is built from the puzzle id so the row
    // still renders. The current run index is zero-based, so a display day of 3 highlights run
    // index 2.
    PuzzleProgress(
        puzzle = tournament.puzzle,
        progress = tournament.progress
            ?: com.obledex.app.feature.puzzle.domain.models.PuzzleProgress(puzzleId = tournament.puzzle.puzzleId),
        currentRunIndex = tournament.puzzle.displayDay(now) - 1,
        defaultColor = EloTheme.lightColors.contentColor,
    )
}
