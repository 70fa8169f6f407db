/*
 * Appends the daily puzzle leaderboard to a lazy list. It starts with a headline item. Then, for
 * each star tier in order, it adds an optional labelled divider, one item per entry with an empty
 * marker wherever ranks skip, and either a closing bar or an empty placeholder. The public
 * extension uses the private entry builder for rows and the private single-argument RankingDivider
 * for closing bars. Every non-null item key mixes in the tier's star or the entry's rank and user
 * id, because lazy lists reject duplicate keys.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleLeaderboard
import com.obledex.app.feature.puzzle.domain.models.PuzzleLeaderboardEntry
import com.obledex.app.feature.puzzle.ui.common.PuzzleLeagueColors
import com.obledex.app.feature.puzzle.ui.common.PuzzleListDivider
import com.obledex.app.feature.tournament.TournamentUris
import com.obledex.app.feature.tournament.ui.rankings.RankingDivider
import com.obledex.app.feature.tournament.ui.rankings.RankingDividerType
import com.obledex.app.feature.tournament.ui.rankings.TournamentLeaderboardEntry

/**
 * A null leaderboard, or one with no tiers, produces only the headline item. withDividers controls
 * the upper divider, the empty-tier placeholder and the closing bar; it does not affect the
 * entries or the gap markers.
 */
fun LazyListScope.dailyPuzzleLeaderboard(
    actor: User,
    puzzle: Puzzle,
    leaderboard: PuzzleLeaderboard?,
    colors: PuzzleLeagueColors.Colors,
    withDividers: Boolean = true,
) {
    item(key = "leaderboard_headline") {
        PuzzleListDivider(
            colors = colors,
            modifier = Modifier.padding(bottom = 20.dp),
            text = stringResource(R.string.puzzle_leaderboard_headline),
        )
    }

    // orEmpty turns a null leaderboard or list into zero iterations, so nothing below runs.
    for (entries in leaderboard?.leaderboards.orEmpty()) {
        val star = entries.star

        // Both DailyPuzzleStar.None and a null star fall through to Played through the else
        // branch.
        val type = when (star) {
            DailyPuzzleStar.Ruby -> RankingDividerType.Ruby
            DailyPuzzleStar.Gold -> RankingDividerType.Gold
            DailyPuzzleStar.Silver -> RankingDividerType.Silver
            DailyPuzzleStar.Blue -> RankingDividerType.Blue
            else -> RankingDividerType.Played
        }

        if (withDividers) {
            // The key embeds the star's string form, so a null star gives "entries_upper_null".
            // Two tiers with the same star would produce clashing keys.
            item(key = "entries_upper_${entries.star}") {
                RankingDivider(
                    label = stringResource(
                        when (entries.star) {
                            DailyPuzzleStar.Ruby -> R.string.daily_puzzle_leaderboard_ruby_star
                            DailyPuzzleStar.Gold -> R.string.daily_puzzle_leaderboard_golden_star
                            DailyPuzzleStar.Silver -> R.string.daily_puzzle_leaderboard_silver_star
                            DailyPuzzleStar.Blue -> R.string.daily_puzzle_leaderboard_blue_star
                            DailyPuzzleStar.None, null -> R.string.daily_puzzle_leaderboard_played
                        }
                    ),
                    info = if (entries.star == null) {
                        DailyPuzzleStrings.notInTopPointsLimit(
                            entries.topPointsLimit, puzzle.pointsUnit, puzzle.rankingType
                        )
                    } else {
                        DailyPuzzleStrings.topPointsLimit(
                            entries.topPointsLimit,
                            puzzle.pointsUnit,
                            puzzle.rankingType,
                            entries.lowerTopPointsLimit
                        )
                    },
                    type = type,
                )
            }
        }

        // Seeding one below the first rank means the first entry never counts as a gap. For
        // example, ranks 5, 6, 9 give a seed of 4: 5 and 6 follow on, and a marker goes before 9.
        // An empty tier leaves the seed at -1 and unused.
        var lastSeenRank = entries.entries.firstOrNull()?.rank?.let { it - 1 } ?: -1

        for (entry in entries.entries) {
            // Marks a gap in the ranking before this entry
            if (entry.rank != lastSeenRank + 1) {
                // A null key lets the item fall back to a position-based identity, so several
                // markers never collide. The item draws nothing itself.
                item(key = null, contentType = "missing_rank") {}
            }
            // The rank is updated after any marker, so each gap is measured from the entry just
            // before it.
            lastSeenRank = entry.rank

            entry(entry, actor, entries.star)
        }

        // An empty tier gets a blank keyed slot instead of a closing bar.
        if (withDividers && entries.entries.isEmpty()) {
            item(key = "entries_nobody_${entries.star}") {}
        }

        if (withDividers && entries.entries.isNotEmpty()) {
            item(key = "entries_lower_${entries.star}") {
                RankingDivider(type)
            }
        }
    }
}

/**
 * Adds one row keyed by rank and user id, so two users sharing a rank still get distinct keys.
 */
private fun LazyListScope.entry(
    entry: PuzzleLeaderboardEntry,
    user: User,
    star: DailyPuzzleStar? = null,
) {
    item(
        key = "leaderboard_${entry.rank}_${entry.user.userId}",
        contentType = "leaderboard_entry",
    ) {
        TournamentLeaderboardEntry(
            actor = user,
            user = entry.user,
            rank = entry.rank,
            points = entry.points,
            lastDelta = entry.lastDelta,
            withLastDelta = 1,
            additionalContent = {
                if (star != null) {
                    EloImage(
                        data = TournamentUris.star(star),
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .size(38.dp)
                    )
                }
            }
        )
    }
}

/**
 * Draws a bar-only divider: the type's background image, clipped to TitleShape, 12dp tall and at
 * 60% opacity. Calls with a single type argument resolve to this private overload rather than the
 * labelled imported one.
 */
@Composable
private fun RankingDivider(
    type: RankingDividerType,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clip(TitleShape)
            .height(12.dp)
            .alpha(0.6f), contentAlignment = Alignment.Center
    ) {
        // The empty placeholder leaves the bar blank while the image loads.
        EloImage(type.background, Modifier.fillMaxSize(), placeholder = {})
    }
}
