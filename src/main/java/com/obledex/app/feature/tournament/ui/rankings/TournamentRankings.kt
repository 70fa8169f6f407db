/*
 * Renders a tournament leaderboard as a lazy list: a header divider, then either a podium of the
 * first three entries or the prize list, then one row per entry with band dividers placed before
 * certain ranks. TournamentRankings hosts the LazyColumn and hands every item to
 * tournamentLeaderboard, which picks each entry's divider and computes the flags passed to
 * UserRanking; UserRanking wraps the generic TournamentLeaderboardEntry row and adds a trophy. A
 * Tournament.Regular with a topPointsLimit uses points mode, and every other tournament uses rank
 * mode. The three public RankingDivider overloads all end in the private AnnotatedString version.
 */
package com.obledex.app.feature.tournament.ui.rankings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.selected
import com.obledex.app.compose.ui.showUserProfileClickable
import com.obledex.app.compose.ui.username
import com.obledex.app.compose.ui.effects.HighscoreShine
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.isYesterday
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboard
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboardEntry
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.feature.tournament.domain.models.nextSchedule
import com.obledex.app.feature.tournament.ui.common.OnFire
import com.obledex.app.feature.tournament.ui.common.TournamentPrice
import com.obledex.app.feature.tournament.ui.common.TournamentPrices
import com.obledex.app.feature.tournament.ui.common.TournamentTrophy
import com.obledex.app.feature.events.R as EventsR
import com.obledex.app.ui.assets.R
import com.obledex.app.ui.foundation.R as UiR
import org.koin.compose.koinInject
import org.threeten.bp.ZonedDateTime

@Composable
fun TournamentRankings(
    actor: User,
    tournament: Tournament,
    leaderboard: TournamentLeaderboard,
    isFinished: Boolean,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
) {
    LazyColumn(
        modifier = modifier,
        contentPadding = contentPadding
    ) {
        tournamentLeaderboard(
            tournament,
            isFinished,
            actor,
            leaderboard,
            gamePackage
        )
    }
}

/**
 * True only when the entry has a timestamp, a schedule start is given, and the timestamp converted
 * to ZonedDateTime is at or after that start; for example, a null schedule start always gives
 * false.
 */
fun TournamentLeaderboardEntry.playedToday(
    scheduleStart: ZonedDateTime?
): Boolean {
    val timestamp = this.timestamp
    return timestamp != null &&
            scheduleStart != null &&
            timestamp.toZonedDateTime() >= scheduleStart
}

fun LazyListScope.tournamentLeaderboard(
    tournament: Tournament,
    isFinished: Boolean,
    actor: User,
    leaderboard: TournamentLeaderboard,
    gamePackage: GamePackage,
) {
    // Read once per list build, so the schedule lookup and the yesterday check inside every row
    // use the same instant.
    val time = EloClock.now()
    // Only the start of this schedule, schedule?.first, is used below, and only to decide whether
    // an entry has played today.
    val schedule = tournament.nextSchedule(time, true)

    // A non-null limit switches the list to points mode; it is null for any tournament that is not
    // Tournament.Regular, and also when a Regular tournament has no limit.
    val topPointsLimit =
        (tournament as? Tournament.Regular)?.topPointsLimit
    // Single-player tournaments and puzzles count as solo; solo disables the top 3 divider and
    // enables the dimming of rows and the last-delta suffix.
    val solo =
        tournament.playerCount == 1 ||
                tournament is Puzzle

    // The condition reduces to !isFinished || topPointsLimit == null, so the header is left out
    // only for a finished points-mode tournament; its text reads winners when finished and medals
    // while running.
    if (!isFinished || (isFinished && topPointsLimit == null)) {
        item(
            key = "prices_divider"
        ) {
            ListDivider(
                modifier = Modifier.padding(vertical = 6.dp),
            ) {
                EloImage(
                    R.drawable.highscores_5
                ) {
                    OnFire(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .offset(x = 5.dp, y = 18.dp)
                            .size(34.dp)
                    )
                }
                Text(
                    text = stringResource(
                        if (isFinished) {
                            EventsR.string.tournament_leaderboard_winners
                        } else {
                            EventsR.string.tournament_medals
                        }
                    ),
                    color = Color(ColorUtils.safeParseColor("#5F3509", 0)),
                    style = EloTheme.typography.button,
                )
            }
        }
    }
    // The podium appears only for a finished rank-mode tournament; the loop below then skips ranks
    // 1 to 3 so those players are not listed twice.
    if (isFinished && topPointsLimit == null) {
        item(
            key = "prices_finished"
        ) {
            MedalPlaces(
                tournament = tournament,
                user = actor,
                list = leaderboard.leaderboard,
                gamePackage = gamePackage,
                modifier = Modifier
                    .padding(vertical = 6.dp)
            )
        }
    }
    // While the tournament runs, the prize list takes the podium's place.
    if (!isFinished) {
        item(
            key = "prices"
        ) {
            TournamentPrices(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 6.dp),
                tournament = tournament,
                gamePackage = gamePackage
            )
        }
    }

    // Local to this build, so in points mode the players divider is added at most once per list.
    var topPointsDividerShown = false
    leaderboard.leaderboard
        .forEach { entry ->
            if (isFinished && topPointsLimit == null &&
                entry.rank < 4
            ) {
                return@forEach
            }
            // The else-if chain below adds at most one divider before each entry, and an earlier
            // branch wins. Because && binds tighter than ||, the third condition reads (rank mode
            // and rank == topTenPercent + 1) or (points mode, no divider yet, and points below the
            // limit). With topTenPercent = 10: rank 1 gets the top 3 divider, rank 4 the top ten
            // percent divider, and rank 11 the others divider. With topTenPercent = 3, rank 4
            // fails the second branch and gets the others divider instead.
            val rank = entry.rank
            val points = entry.points

            // The top 3 divider marks rank 1 only in multiplayer rank mode. Once finished in rank mode, rank 1
            // is skipped above, so it never shows then.
            if (!solo &&
                topPointsLimit == null &&
                rank == 1
            ) {
                item(content = ComposableSingletons.top3Divider)
            } else if (
                topPointsLimit == null &&
                rank == 4 &&
                rank <= leaderboard.topTenPercent
            ) {
                // Reached only when rank 4 is still inside the top ten percent, so this divider
                // separates ranks 4 and later from the medal places.
                item(content = ComposableSingletons.topTenPercentDivider)
            } else if (
                topPointsLimit == null &&
                rank == (leaderboard.topTenPercent + 1) ||
                (!topPointsDividerShown && topPointsLimit != null && points != null && points < topPointsLimit)
            ) {
                // In points mode this is placed before the first entry whose points are below the
                // limit. For example, with a limit of 500 and points 620, 510, 480, 300, it goes
                // before the 480 row; an entry with null points never triggers it.
                item(content = ComposableSingletons.othersDivider)
                // Set while the list is being built, so in points mode the players divider is
                // added at most once.
                topPointsDividerShown = true
            }

            // The key is built from the rank alone, in the form ranking{5}.
            item(
                key = "ranking{$rank}"
            ) {
                // This uses the start of the schedule read once above, so it agrees with the
                // header's time base.
                val playedToday = entry.playedToday(schedule?.first)
                // 0 = no delta, 1 = delta of today, 2 = delta of yesterday
                val deltaKind = remember(entry.timestamp) {
                    val timestamp = entry.timestamp
                    if (solo &&
                        tournament.matchStartsPerRun == 1
                    ) {
                        when {
                            playedToday -> {
                                1
                            }

                            timestamp != null && timestamp.toZonedDateTime().isYesterday(time) -> {
                                2
                            }

                            else -> {
                                0
                            }
                        }
                    } else {
                        0
                    }
                }
                // Trophy flags are set only once the tournament is finished. Rank mode marks
                // entries at or above the top ten percent rank, and points mode marks entries
                // whose points reach the limit. A row is dimmed only for a solo tournament that is
                // not finished and whose entry has not played since the schedule start.
                UserRanking(
                    actor = actor,
                    tournament = tournament,
                    entry = entry,
                    gamePackage = gamePackage,
                    modifier = Modifier
                        .fillMaxWidth()
                        .showUserProfileClickable(entry.userId, entry.userId == actor.userId),
                    isTopTenPercent = isFinished &&
                            topPointsLimit == null &&
                            entry.rank <= leaderboard.topTenPercent,
                    isTopPoints = isFinished &&
                            topPointsLimit != null &&
                            points != null &&
                            points >= topPointsLimit,
                    playedToday = !solo ||
                            tournament.finished ||
                            playedToday,
                    withLastDelta = deltaKind
                )
            }
        }
}

/**
 * A convenience overload that wraps the plain label as an AnnotatedString.
 */
@Composable
internal fun RankingDivider(
    label: String,
    type: RankingDividerType,
    modifier: Modifier = Modifier
) {
    RankingDivider(
        label = AnnotatedString(label),
        type = type,
        modifier = modifier
    )
}

/**
 * When info is non-null it is appended on a second line in the overline bold style. A null info
 * gives a single-line label styled like the plain overload.
 */
@Composable
fun RankingDivider(
    label: String,
    info: String?,
    type: RankingDividerType,
    modifier: Modifier = Modifier
) {
    RankingDivider(
        label = buildAnnotatedString {
            append(label)

            if (info != null) {
                withStyle(
                    style = EloTheme.typography.overlineBold.toSpanStyle()
                ) {
                    append("\n")
                    append(info)
                }
            }
        },
        type = type,
        modifier = modifier
    )
}

/**
 * Draws the type's background image filling the divider and centres the label on it in the type's
 * text color.
 */
@Composable
private fun RankingDivider(
    label: AnnotatedString,
    type: RankingDividerType,
    modifier: Modifier = Modifier
) {
    ListDivider(
        modifier = modifier
            .padding(
                vertical = 6.dp
            ),
    ) {
        EloImage(
            modifier = Modifier.fillMaxSize(),
            data = type.background
        )
        Text(
            text = label,
            modifier = Modifier
                .align(Alignment.Center),
            color = type.textColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.button,
        )
    }
}

/**
 * Adds a 50dp trophy at the end of the row only when one of the two flags is set. The top ten
 * percent flag wins over the points flag, and the puzzle variant is chosen by a player count of 1.
 */
@Composable
private fun UserRanking(
    actor: User,
    tournament: Tournament,
    entry: TournamentLeaderboardEntry,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier,
    isTopTenPercent: Boolean = false,
    isTopPoints: Boolean = false,
    playedToday: Boolean = true,
    withLastDelta: Int = 0,
) {
    TournamentLeaderboardEntry(
        actor = actor,
        leaderboardEntry = entry,
        modifier = modifier,
        playedToday = playedToday,
        withLastDelta = withLastDelta,
        additionalContent = {
            if (isTopTenPercent || isTopPoints) {
                TournamentTrophy(
                    tournamentId = tournament.tournamentId,
                    trophy = when (isTopTenPercent) {
                        true -> {
                            if (tournament.playerCount == 1) {
                                Trophy.EnteredTopTenPuzzle
                            } else {
                                Trophy.EnteredTopTen
                            }
                        }

                        else -> {
                            Trophy.Puzzle
                        }
                    },
                    gamePackage = gamePackage,
                    modifier = Modifier
                        .padding(end = 1.dp)
                        .size(50.dp),
                )
            }
        }
    )
}

/**
 * Unpacks the leaderboard entry into the field-based overload; the playedToday, withLastDelta and
 * additionalContent arguments pass through unchanged.
 */
@Composable
@NonRestartableComposable
fun TournamentLeaderboardEntry(
    actor: User,
    leaderboardEntry: TournamentLeaderboardEntry,
    modifier: Modifier = Modifier,
    playedToday: Boolean = true,
    withLastDelta: Int = 0,
    additionalContent: @Composable RowScope.() -> Unit = {},
) {
    TournamentLeaderboardEntry(
        actor = actor,
        user = leaderboardEntry.user,
        rank = leaderboardEntry.rank,
        points = leaderboardEntry.points,
        lastDelta = leaderboardEntry.lastDelta,
        modifier = modifier,
        onFire = leaderboardEntry.onFire,
        playedToday = playedToday,
        withLastDelta = withLastDelta,
        additionalContent = additionalContent,
    )
}

/**
 * Lays out one fixed-height 72dp row: the rank, the avatar with an optional on-fire badge, the
 * name and points column, and any extra content. withLastDelta follows the codes from
 * tournamentLeaderboard, where 0 means no suffix, 1 means today and 2 means yesterday.
 */
@Composable
fun TournamentLeaderboardEntry(
    actor: User,
    user: User,
    rank: Int,
    points: Int?,
    lastDelta: Int?,
    modifier: Modifier = Modifier,
    onFire: Boolean = false,
    playedToday: Boolean = true,
    withLastDelta: Int = 0,
    additionalContent: @Composable RowScope.() -> Unit = {},
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    val navigation = koinInject<EloNavigation>()
    // Used both to choose the profile screen to open and to highlight the row with the selected
    // background.
    val isActor = actor.userId == user.userId
    val context = LocalContext.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(72.dp)
            .then(
                if (playedToday.not()) {
                    // A row for a player who has not played today is drawn at half opacity; it is
                    // still clickable.
                    Modifier.alpha(.5f)
                } else {
                    Modifier
                }
            )
            .clickable(
                onClick = remember(user, isActor, navigation) {
                    {
                        val userId = user.userId
                        if (isActor) {
                            navigation.navigate(ScreenName.ActorProfile)
                        } else {
                            navigation.navigate(ScreenName.UserProfile, UserProfileArgs(userId))
                        }
                    }
                }
            )
            .padding(horizontal = 5.dp, vertical = 6.dp)
            .selected(isActor, colors.primaryLightColor),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The rank is right-aligned in a 50dp column. Ranks of 1000 and above switch from
        // subtitle1 to the button style.
        Text(
            modifier = Modifier
                .width(50.dp),
            text = "#${stringResource(UiR.string.integer_label, rank)}",
            color = colors.contentColor,
            textAlign = TextAlign.End,
            style = when (rank) {
                in 1000..Int.MAX_VALUE -> {
                    typography.button
                }

                else -> {
                    typography.subtitle1
                }
            }
        )
        UserAvatar(
            user = user,
            modifier = Modifier
                .padding(start = 12.dp)
                .size(38.dp),
        ) {
            if (onFire) {
                OnFire(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(14.dp)
                )
            }
        }

        Column(
            modifier = Modifier
                .padding(
                    start = 12.dp,
                    end = 12.dp,
                )
                .weight(1f),
        ) {
            UsernameRow(
                username = username(user),
                title = user.title,
                isActor = user.userId == actor.userId,
                textStyle = typography.caption
            )
            // The points line is omitted entirely when points is null, so no delta suffix can show
            // either.
            if (points != null) {
                Text(
                    text = buildAnnotatedString {
                        append(
                            context.getString(
                                UiR.string.integer_label,
                                points
                            )
                        )
                        // A suffix needs both a non-zero delta code and a non-null lastDelta. Code
                        // 2 picks the yesterday string and any other positive code picks the today
                        // string, with lastDelta as its format argument.
                        if (withLastDelta > 0) {
                            if (lastDelta != null) {
                                withStyle(EloTheme.typography.caption.toSpanStyle()) {
                                    append(" ")
                                    append(
                                        context.getString(
                                            if (withLastDelta == 2) {
                                                EventsR.string.tournament_rankings_delta_yesterday
                                            } else {
                                                EventsR.string.tournament_rankings_delta_today
                                            },
                                            lastDelta
                                        )
                                    )
                                }
                            }
                        }
                    },
                    color = colors.contentColor,
                    style = typography.subtitle1,
                )
            }
        }
        additionalContent()
    }
}

/**
 * Builds the podium from the first three list positions, not from rank values. An empty list
 * renders nothing.
 */
@Composable
private fun MedalPlaces(
    tournament: Tournament,
    user: User,
    list: List<TournamentLeaderboardEntry>,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier
) {
    val first = list.getOrNull(0) ?: return
    val second = list.getOrNull(1)
    val third = list.getOrNull(2)
    val width = 100.dp

    // The order second, first, third puts first place in the centre. With bottom alignment, first
    // place's 12dp bottom padding raises it above the other two.
    Row(
        modifier = modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Bottom
    ) {
        if (second != null) {
            MedalPlace(
                tournament = tournament,
                user = user,
                entry = second,
                gamePackage = gamePackage,
                modifier = Modifier
                    .width(width)
            )
        } else {
            // A missing second or third place is replaced by a 100dp spacer, so first place stays
            // centred even with only one or two entries.
            Spacer(
                modifier = Modifier
                    .width(width)
            )
        }

        MedalPlace(
            tournament = tournament,
            user = user,
            entry = first,
            gamePackage = gamePackage,
            modifier = Modifier
                .width(width)
                .padding(bottom = 12.dp)
        )

        if (third != null) {
            MedalPlace(
                tournament = tournament,
                user = user,
                entry = third,
                gamePackage = gamePackage,
                modifier = Modifier
                    .width(width)
            )
        } else {
            Spacer(
                modifier = Modifier
                    .width(width)
            )
        }
    }
}

@Composable
private fun MedalPlace(
    tournament: Tournament,
    user: User,
    entry: TournamentLeaderboardEntry,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    // Unlike the list, only a player count of 1 counts as solo here, so a puzzle with more players
    // gets the regular place trophies.
    val solo = tournament.playerCount == 1
    // Rank 1 gets gold or first place and rank 2 gets silver or second place. Any other rank,
    // including a tie that leaves a third list position at rank 2, falls to the else branch and
    // gets blue or third place.
    val trophy = when (entry.rank) {
        1 -> {
            if (solo) {
                Trophy.GoldPuzzle
            } else {
                Trophy.FirstPlace
            }
        }

        2 -> {
            if (solo) {
                Trophy.SilverPuzzle
            } else {
                Trophy.SecondPlace
            }
        }

        else -> {
            if (solo) {
                Trophy.BluePuzzle
            } else {
                Trophy.ThirdPlace
            }
        }
    }
    val navigation = koinInject<EloNavigation>()
    Column(
        modifier = modifier.clickable(
            onClick = remember(entry, user, navigation) {
                {
                    val userId = entry.userId
                    if (userId == user.userId) {
                        navigation.navigate(ScreenName.ActorProfile)
                    } else {
                        navigation.navigate(ScreenName.UserProfile, UserProfileArgs(userId))
                    }
                }
            }
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The winner's avatar is 84dp and the other places are 74dp; the shine uses the same size
        // so it lines up with the avatar.
        val size = when {
            entry.rank == 1 -> {
                84.dp
            }

            else -> {
                74.dp
            }
        }
        Box {
            // The viewer's own podium spot gets a shine behind the avatar, scaled 1.5 times and
            // tinted with the game package's background color.
            if (user.userId == entry.userId) {
                HighscoreShine(
                    Modifier
                        .size(size)
                        .scale(1.5f),
                    1f,
                    ColorFilter.tint(
                        Color(
                            gamePackage.backgroundColor
                        )
                    )
                )
            }
            Avatar(
                url = entry.user.avatarURL,
                title = entry.user.title,
                modifier = Modifier
                    .size(size),
                titleTextStyle = typography.overlineBold
            ) {
                // The trophy sits at the avatar's bottom-start corner, shifted 10dp left and
                // lifted 5dp.
                TournamentPrice(
                    tournamentId = tournament.tournamentId,
                    gamePackage = gamePackage,
                    trophy = trophy,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .offset(x = (-10).dp)
                        .padding(bottom = 5.dp)
                )
            }
        }
        Text(
            text = username(entry.user, user.userId),
            color = colors.neutralDarkColor,
            style = typography.caption,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // Points are shown only when present; the rank line below always appears.
        if (entry.points != null) {
            Text(
                text = stringResource(
                    UiR.string.integer_label,
                    entry.points
                ),
                color = colors.contentColor,
                style = typography.subtitle1,
            )
        }
        Text(
            text = "#${
                stringResource(
                    UiR.string.integer_label,
                    entry.rank
                )
            }",
            color = colors.contentColor,
            style = typography.button,
        )
    }
}
