/*
 * Renders a chat message that sums up a match result: a title line, a headline sentence and, for
 * non-cooperative games, one row per player. The entry composable ranks the players once through
 * computeRankings, remembered per game package and payload, and derives the winners and the draw
 * flag from that list. buildHeadline picks one of several string resources from those values, the
 * streak count and the round fields, and uses joinUsernames for lists of names.
 * ChatMatchResultPlayers lays out each ranked player with PlayerRank, PlayerScore and
 * PlayerWinCount and highlights the actor's row. first() is called on the ranked list, so the
 * payload must hold at least one player.
 */
package com.obledex.app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.chat.R
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.SeriesRankingType
import com.obledex.app.core.business.user.User
import java.util.Locale

/**
 * actor is the viewing user, matched by userId and shown as the localized "you" string;
 * streakCount defaults to 1, which skips both streak branches in buildHeadline.
 */
@Composable
fun ChatMatchResult(
    actor: User,
    payload: ChatMessagePayload.MatchResult,
    modifier: Modifier = Modifier,
    streakCount: Int = 1,
) {
    val chatColors = LocalChatColors.current
    val primaryFontColor = chatColors.content
    val youUsername = stringResource(com.obledex.app.ui.foundation.R.string.default_username_you)
    // The secondary colour is the content colour at 70% alpha and is used for the title and every
    // player row.
    val secondaryFontColor = primaryFontColor.copy(alpha = 0.7f)
    val gamePackage = payload.gamePackage
    // A null cooperative flag counts as not cooperative.
    val cooperative = gamePackage.cooperative == true

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The series counts as finished only when maxRounds is set and round equals it; with
        // maxRounds null the plain match-count title is always used.
        val matchTitle = if (payload.maxRounds != null && payload.round == payload.maxRounds) {
            stringResource(R.string.chat_match_result_series_finished, payload.matchCount)
        } else {
            stringResource(R.string.chat_match_result_match_count, payload.matchCount)
        }

        Text(text = matchTitle, color = secondaryFontColor, style = EloTheme.typography.overline)

        // remember is keyed on the payload, so the ranking is redone when a different payload
        // arrives at the same position.
        val rankings = remember(gamePackage, payload) { computeRankings(gamePackage, payload) }
        // Winners are all players that share the top rank, so ranks [1, 1, 3] give two winners.
        val winners = rankings.filter { it.rank == rankings.first().rank }
        // True when every player holds the same rank, for example three players all scoring 10 and
        // all ranked 1; a single player also counts as a draw.
        val isDraw = remember(rankings) { rankings.distinctBy { it.rank }.size == 1 }

        Text(
            text = buildHeadline(
                payload, winners, actor, cooperative, streakCount, youUsername,
                rankings.first(), isDraw, rankings,
            ),
            color = primaryFontColor,
            style = EloTheme.typography.body2,
        )
        // Cooperative games show only the headline, with no per-player rows.
        if (!cooperative) {
            ChatMatchResultPlayers(rankings, actor, chatColors, secondaryFontColor, youUsername, payload)
        }
    }
}

@Composable
private fun ChatMatchResultPlayers(
    sorted: List<ChatMessagePayload.MatchResult.Player>,
    user: User,
    colors: ChatColors,
    secondaryContentColor: Color,
    you: String,
    result: ChatMessagePayload.MatchResult,
) {

    // Rows appear in the order returned by computeRankings.
    for (player in sorted) {
        // The highlight goes to the rank, name and score cells only; PlayerWinCount gets no
        // modifier, so its cell stays unhighlighted.
        val rowModifier =
            if (player.user.userId == user.userId) {
                Modifier.background(colors.actorReferenceBackgroundColor)
            } else {
                Modifier
            }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 30.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            PlayerRank(player, secondaryContentColor, rowModifier)
            val username = if (player.user.userId == user.userId) you else player.user.username
            Text(
                text = username,
                modifier = rowModifier.weight(1f),
                color = secondaryContentColor,
                style = EloTheme.typography.caption,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            PlayerScore(player, result, secondaryContentColor, rowModifier)
            PlayerWinCount(player, secondaryContentColor)
        }
    }
}

// Groups players by their ranking value and gives each group a shared rank; players who quit or timed out sort last.
private fun computeRankings(
    gamePackage: GamePackage?,
    payload: ChatMessagePayload.MatchResult,
): List<ChatMessagePayload.MatchResult.Player> {
    val seriesRanking = gamePackage?.seriesRanking
    // Ranking falls back to win counts when no player has a positive score sum, when the series
    // ranks by wins, or when the package ranks per match; with a null package only the score check
    // applies.
    val winsOnly = !payload.players.any { it.scoreSum > 0 } ||
            seriesRanking == SeriesRankingType.Win ||
            gamePackage?.ranking == RankingType.Match
    val rankings = (if (winsOnly) {
        // Players who quit or timed out get key 0 and share a group with zero-win players; groups
        // are ordered from most wins to fewest.
        payload.players.groupBy { if (it.quit || it.timeout) 0 else it.winCount }
            .entries.sortedByDescending { it.key }.map { it.value }
    } else if (seriesRanking == SeriesRankingType.ScoreMin ||
        seriesRanking == SeriesRankingType.HighscoreMin
    ) {
        // For lowest-score-wins series, quitters get Int.MAX_VALUE so that the ascending sort
        // places them last.
        payload.players
            .groupBy { if (it.quit || it.timeout) Int.MAX_VALUE else it.scoreSum }
            .entries.sortedBy { it.key }.map { it.value }
    } else {
        // By default the highest score sum ranks first, and quitters count as 0.
        payload.players
            .groupBy { if (it.quit || it.timeout) 0 else it.scoreSum }
            .entries.sortedByDescending { it.key }.map { it.value }
    })
        .let {
            // Each group takes the next free rank and the counter then skips by the group size, so
            // groups of sizes 2, 1 and 3 get ranks 1, 3 and 4.
            var lastRank = 1
            val ranked = it.map { list ->
                val rank = lastRank
                lastRank += list.size
                list.map { player -> player.copy(rank = rank) }
            }
            ranked.flatten()
        }
    // Adding 100 moves quit or timed-out players behind everyone else; a quitter sharing rank 4
    // with zero-win players sorts as 104.
    return rankings.sortedBy { if (it.quit || it.timeout) (it.rank ?: 100) + 100 else it.rank ?: 100 }
}

@Composable
private fun joinUsernames(
    list: List<ChatMessagePayload.MatchResult.Player>,
    name: String,
    user: User,
): String {
    // Builds a readable list of names: one name stands alone, two give "A and B", three give "A, B
    // and C", with the localized word for "and".
    val usernamesBuilder = StringBuilder()
    // When the actor appears, the name argument replaces the actor's username.
    list.forEachIndexed { index, winner ->
        val username =
            if (winner.user.userId == user.userId) {
                // The actor's name is only kept as is when it comes first
                if (index > 0) name.lowercase(Locale.getDefault()) else name
            } else {
                winner.user.username
            }
        when {
            // Only the last name of a list of two or more gets the "and" separator; names in the
            // middle get a comma.
            index > 0 && index == list.size - 1 ->
                usernamesBuilder.append(" ")
                    .append(stringResource(com.obledex.app.ui.foundation.R.string.and))
                    .append(" ")

            index > 0 -> usernamesBuilder.append(", ")
        }
        usernamesBuilder.append(username)
    }
    return usernamesBuilder.toString()
}

/**
 * The branches are checked in order and the first match wins. Cooperative cases come first, then
 * series end, streaks, draw, shared first place and a sole winner. tempWinner is the first ranked
 * player.
 */
@Composable
private fun buildHeadline(
    result: ChatMessagePayload.MatchResult,
    winners: List<ChatMessagePayload.MatchResult.Player>,
    user: User,
    cooperative: Boolean,
    streakCount: Int,
    name: String,
    tempWinner: ChatMessagePayload.MatchResult.Player,
    isDraw: Boolean,
    rankings: List<ChatMessagePayload.MatchResult.Player>,
) =
    if (cooperative && result.maxRounds != null && result.round == result.maxRounds) {
        // The finished cooperative series lists every ranked player under the actor's real
        // username instead of the "you" string.
        val usernames = joinUsernames(rankings, user.username, user)
        stringResource(
            R.string.chat_match_result_cooperative_series_finished,
            usernames,
            tempWinner.scoreSum,
        )
    } else if (cooperative && streakCount <= result.round) {
        // Plural resources make the score and match words agree with their counts; streakCount 1
        // with round 3 takes this branch.
        val res = LocalContext.current.resources
        val usernames = joinUsernames(rankings, name, user)
        val scoreSum =
            res.getQuantityString(R.plurals.chat_match_result_score_plurals, tempWinner.scoreSum, tempWinner.scoreSum)
        val round =
            res.getQuantityString(R.plurals.chat_match_result_match_plurals, result.round, result.round)
        stringResource(R.string.chat_match_result_cooperative_series_start, usernames, scoreSum, round)
    } else if (cooperative) {
        // A continued cooperative streak names only the top-ranked players and shows the total,
        // the latest score (0 when it is missing) and the streak.
        val usernames = joinUsernames(winners, name, user)
        stringResource(
            R.string.chat_match_result_cooperative_series_continued,
            usernames,
            tempWinner.scoreSum,
            tempWinner.score ?: 0,
            streakCount,
        )
    } else if (result.maxRounds != null && result.round == result.maxRounds) {
        // The series end names the winners under the actor's real username.
        stringResource(
            R.string.chat_match_result_congratulation,
            joinUsernames(winners, user.username, user)
        )
    } else if (streakCount > 1 && streakCount == result.matchCount) {
        // The streak covers every match played, for example a streak of 3 with matchCount 3.
        stringResource(
            R.string.chat_match_result_streak_played,
            result.matchCount
        )
    } else if (streakCount > 1) {
        // The streak covers only part of the series, for example a streak of 4 with matchCount 6.
        stringResource(
            R.string.chat_match_result_streak_continued,
            streakCount
        )
    } else if (isDraw) {
        // The draw check comes after the streak checks, so a drawn match during a streak still
        // gets streak text.
        stringResource(R.string.chat_match_result_its_a_draw)
    } else if (winners.size > 1) {
        stringResource(
            R.string.chat_match_result_share_first_place,
            joinUsernames(winners, name, user)
        )
    } else if (tempWinner.user.userId == user.userId) {
        // The actor is the sole winner, so the message needs no name.
        stringResource(
            R.string.chat_match_result_actor_is_winner,
        )
    } else {
        stringResource(
            R.string.chat_match_result_is_winner,
            rankings.first().user.username,
        )
    }

@Composable
private fun PlayerScore(
    player: ChatMessagePayload.MatchResult.Player,
    result: ChatMessagePayload.MatchResult,
    color: Color,
    modifier: Modifier = Modifier,
) {
    // Nothing is drawn when the player has no score and did not quit or time out, so the weighted
    // name takes the space.
    if (player.timeout || player.quit || player.score != null) {
        Text(
            text = buildAnnotatedString {
                when {
                    // A timeout takes precedence over a quit when both are set.
                    player.timeout -> append(stringResource(R.string.chat_match_result_timeout))
                    player.quit -> append(stringResource(R.string.chat_match_result_quit))
                    player.score != null ->
                        if (result.matchCount == 1) {
                            // In the first match only that match's score is shown.
                            append(stringResource(R.string.chat_match_result_score, player.score))
                        } else if (player.scoreSum != player.score) {
                            if (player.score < 0) {
                                append(
                                    stringResource(
                                        R.string.chat_match_result_score_with_negative_delta,
                                        player.scoreSum,
                                        player.score,
                                    )
                                )
                            } else {
                                append(
                                    stringResource(
                                        R.string.chat_match_result_score_with_delta,
                                        player.scoreSum,
                                        player.score,
                                    )
                                )
                            }
                        } else {
                            // The total equals the latest score here, so only the total is shown.
                            append(stringResource(R.string.chat_match_result_score, player.scoreSum))
                        }
                }
            },
            modifier = modifier.padding(start = 4.dp),
            color = color,
            textAlign = TextAlign.End,
            style = EloTheme.typography.caption,
        )
    }
}

@Composable
private fun PlayerWinCount(
    player: ChatMessagePayload.MatchResult.Player,
    color: Color,
    modifier: Modifier = Modifier,
) {
    if (player.winCount == 0) {
        // Zero wins still keeps an empty 50dp column, so the score cells line up across rows.
        Spacer(modifier.padding(start = 4.dp).width(50.dp))
    } else {
        Text(
            when(player.winCount) {
                // One to three wins repeat the same symbol once per win; more wins show one symbol
                // followed by "x" and the count, so 5 wins show the symbol and "x5".
                1 -> "\uD83E\uDD47"
                2 -> "\uD83E\uDD47\uD83E\uDD47"
                3 -> "\uD83E\uDD47\uD83E\uDD47\uD83E\uDD47"
                else -> "\uD83E\uDD47 x" + player.winCount
            },
            modifier = modifier.padding(start = 4.dp).width(50.dp).defaultMinSize(minWidth = 50.dp),
            color = color,
            textAlign = TextAlign.Start,
            style = EloTheme.typography.caption,
        )
    }
}

@Composable
private fun PlayerRank(
    player: ChatMessagePayload.MatchResult.Player,
    color: Color,
    modifier: Modifier = Modifier,
) {
    val rank = player.rank

    Text(
        text = buildAnnotatedString {
            // A player without a rank shows a dash.
            if (rank == null) {
                append("-")
            } else {
                // The integer_label resource formats the rank and a period follows, so rank 3
                // shows as "3.".
                append(
                    stringResource(
                        com.obledex.app.ui.foundation.R.string.integer_label,
                        rank
                    )
                )
                append(".")
            }
        },
        modifier = modifier.width(15.dp),
        color = color,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.caption,
    )
}
