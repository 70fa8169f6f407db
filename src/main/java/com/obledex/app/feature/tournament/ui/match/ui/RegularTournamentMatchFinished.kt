/*
 * Renders the sequence of result pages a player sees after a regular tournament match, then hands
 * control back with a GoToTournament event. The entry composable picks an ordered list of page ids
 * once, keeps an index into it, and crossfades the page for that index above a ContinueButton.
 * That button either advances the index or, on the last page, sends the event. Pages and button
 * share a showButton state that page content sets to true once its counting animation finishes;
 * nothing here resets it, so after the first reveal the button stays visible on later pages.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.Range
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.isToday
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentMatchScores
import com.obledex.app.feature.tournament.domain.models.TournamentMatchScores.MatchResult
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.feature.tournament.domain.models.remainingMatchStartCounts
import com.obledex.app.feature.tournament.ui.common.OnFire
import com.obledex.app.feature.tournament.ui.common.TournamentActorPopup
import com.obledex.app.feature.tournament.ui.common.TournamentTrophy
import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchViewModel
import com.obledex.app.ui.foundation.R as FoundationR
import kotlin.math.max
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

// Pages shown one after another after a finished match
private const val PAGE_POINTS_AND_RANK = 0
private const val PAGE_ON_FIRE = 1
private const val PAGE_ACTOR_LOST = 2
private const val PAGE_TROPHY = 3
private const val PAGE_TOURNAMENT_ENDED = 4

/**
 * Derives the page list from the match outcome and routes each page id to its composable. The
 * points and rank counters animate from the lower to the upper end of their Range values.
 */
@Composable
fun RegularTournamentMatchFinished(
    tournament: Tournament,
    tournamentProgress: TournamentProgress?,
    gamePackage: GamePackage,
    actor: User,
    scores: TournamentMatchScores.Regular,
    tournamentEnded: Boolean,
    buyIn: AssetPrice?,
    onEvent: (TournamentMatchViewModel.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    val isLost = scores.matchResult == MatchResult.Lost
    // A tournament that is not Tournament.Regular is treated as having no buy-in price, which
    // leaves out the actor-lost page.
    val buyInPrice = (tournament as? Tournament.Regular)?.buyInPrice ?: emptyAssets

    // Remembered without keys, so the list is fixed at first composition and later changes to
    // scores or tournamentEnded do not rebuild it. Example: a won match with streakLength 2 and
    // rank 2 in a Tournament-ranked event yields points-and-rank, on-fire, trophy.
    val pages = remember {
        buildList {
            when {
                // An ended tournament shows only its own page and skips every other outcome.
                tournamentEnded -> {
                    add(PAGE_TOURNAMENT_ENDED)
                }

                isLost -> {
                    add(PAGE_POINTS_AND_RANK)
                    if (buyInPrice.isNotEmpty()) {
                        add(PAGE_ACTOR_LOST)
                    }
                }

                else -> {
                    add(PAGE_POINTS_AND_RANK)
                    // Only a streak of exactly 2 adds the page, so longer streaks skip it; the
                    // OnFire badge at the popup's corner still follows scores.onFire.
                    if (scores.streakLength == 2) {
                        add(PAGE_ON_FIRE)
                    }
                    // A rank counts only when it is non-null and at most 3; entering the top ten
                    // is enough on its own.
                    if (tournament.rankingType == RankingType.Tournament && (scores.enteredTopTen || scores.rank != null && scores.rank!! <= 3)) {
                        add(PAGE_TROPHY)
                    }
                }
            }
        }
    }

    // Index into pages, not a page id; ContinueButton is its only writer.
    val pageIndex = remember { mutableStateOf(0) }
    val showButton = remember { mutableStateOf(false) }
    val context = LocalContext.current

    // The actor is passed as null on the trophy page.
    TournamentActorPopup(
        actor.takeIf { pages[pageIndex.value] != PAGE_TROPHY },
        modifier,
        !isLost,
        {
            // The badge shows while the match earned on-fire points or while the on-fire page is
            // current.
            AnimatedVisibility(
                scores.onFire > 0 || pages[pageIndex.value] == PAGE_ON_FIRE,
                modifier = Modifier.align(Alignment.TopEnd),
            ) {
                OnFire()
            }
        },
    ) {
        // weight(1f) gives the page all height left above the fixed-height button box; the
        // crossfade is keyed by page id, so advancing fades between pages.
        Crossfade(pages[pageIndex.value], modifier = Modifier.weight(1f), label = "Content") {
            when (it) {
                PAGE_POINTS_AND_RANK -> {
                    val points = scores.points
                    val rank = scores.rank
                    val deltaRank = scores.deltaRank
                    // Null unless the tournament is a DailyPuzzle; it becomes topPointsLimit,
                    // which selects the reward countdown box instead of the rank box.
                    val levelAtStart = (tournament as? DailyPuzzle)?.levels?.get(0)
                    // Remembered with no keys, so the localized lines are built once;
                    // isSinglePlayer is always false from this call.
                    val pointsSublines = remember {
                        pointsSublines(context, false, scores.matchResult, points, scores.onFire, scores.bonusPoints)
                    }
                    // A missing deltaRank becomes 0, which the rank box shows as a plain number
                    // with no counting.
                    PointsAndRankPage(tournament, tournamentProgress, points, rank, deltaRank ?: 0, levelAtStart, showButton, Modifier.fillMaxHeight().padding(top = 100.dp), pointsSublines)
                }

                PAGE_ON_FIRE -> {
                    OnFirePage(Modifier.fillMaxHeight().padding(top = 100.dp))
                }

                PAGE_ACTOR_LOST -> {
                    // minPoints falls back to 0, so the "safe" variant needs points at or above 0.
                    ActorLost(scores.points.upper, (tournament as? Tournament.Regular)?.minPoints ?: 0, buyIn, Modifier.fillMaxHeight().padding(top = 100.dp))
                }

                PAGE_TROPHY -> {
                    // A missing rank becomes 0, which Trophy maps to the top-ten trophy and texts.
                    Trophy(tournament, scores.rank ?: 0, gamePackage, Modifier.fillMaxHeight())
                }

                PAGE_TOURNAMENT_ENDED -> {
                    TournamentEnded(scores.points, showButton, Modifier.fillMaxHeight().padding(top = 100.dp))
                }

                else -> {}
            }
        }
        // The fixed height keeps the page layout from shifting when the button fades in.
        Box(
            modifier = Modifier.padding(bottom = 30.dp).height(EloButtonDefaults.minHeight),
            contentAlignment = Alignment.Center,
        ) {
            ContinueButton(showButton, pageIndex, pages, onEvent)
        }
    }
}

/**
 * Builds the sublines shown under the points counter, each tied to the points value at which it
 * appears; the amount in each text comes from upper minus lower. For a win with lower 100, upper
 * 130, onFire 5 and bonusPoints 10, the won line shows 15 at 100, the on-fire line appears at 115
 * and the bonus line at 120.
 */
private fun pointsSublines(context: Context, isSinglePlayer: Boolean, matchResult: MatchResult, points: Range<Int>, onFire: Int, bonusPoints: Int): List<PointsSubline> = when (matchResult) {
    MatchResult.Lost -> listOf(
        PointsSubline(
            points.lower,
            context.getString(
                when {
                    // Single-player losses pick a different text depending on whether any points
                    // were gained.
                    isSinglePlayer && (points.upper - points.lower) > 0 -> R.string.tournament_match_failed
                    isSinglePlayer -> R.string.tournament_match_failed_no_points
                    else -> R.string.tournament_match_lost
                },
                points.upper - points.lower,
            ),
        ),
    )

    MatchResult.Tie -> listOf(
        PointsSubline(points.lower, context.getString(R.string.tournament_match_tie, points.upper - points.lower)),
    )

    MatchResult.Scored -> listOf(
        PointsSubline(points.lower, context.getString(R.string.tournament_match_scored, points.upper - points.lower)),
    )

    // For a win the main amount excludes both on-fire and bonus points, which get their own lines;
    // both branches of the if come to the difference minus onFire minus bonusPoints.
    MatchResult.Won -> buildList {
        add(
            PointsSubline(
                points.lower,
                context.getString(
                    if (isSinglePlayer) R.string.tournament_match_succeeded
                    else R.string.tournament_match_won,
                    (if (onFire == 0) (points.upper - points.lower) else (points.upper - points.lower) - onFire) - bonusPoints,
                ),
            ),
        )
        // The extra lines are only for multiplayer; their thresholds are counted back from upper,
        // so in a normal win they sort after the won line.
        if (!isSinglePlayer && onFire > 0) {
            add(PointsSubline(points.upper - bonusPoints - onFire, context.getString(R.string.tournament_match_on_fire, onFire)))
        }

        if (!isSinglePlayer && bonusPoints > 0) {
            add(PointsSubline(points.upper - bonusPoints, context.getString(R.string.tournament_match_finished_bonus_points, bonusPoints)))
        }
    }
}

/**
 * Shows the button once showButton is true; each tap moves to the next page until the last one,
 * where it sends GoToTournament.
 */
@Composable
private fun ContinueButton(showButton: MutableState<Boolean>, pageIndex: MutableState<Int>, pages: List<Int>, onEvent: (TournamentMatchViewModel.Event) -> Unit) {
    // Fades in over 200 ms after a 500 ms delay.
    AnimatedVisibility(
        showButton.value,
        enter = fadeIn(tween(200, 500)),
        exit = fadeOut(),
    ) {
        // The label reads OK only on the last page, matching the tap that leaves the screen.
        EloButton(
            if (pageIndex.value == pages.size - 1) {
                stringResource(FoundationR.string.button_label_ok)
            } else {
                stringResource(R.string.tournament_match_finished_continue)
            },
            remember(pageIndex, pages, onEvent) {
                {
                    if (pageIndex.value < pages.size - 1) {
                        pageIndex.value++
                    } else {
                        onEvent(TournamentMatchViewModel.Event.GoToTournament)
                    }
                }
            },
            Modifier.fillMaxWidth().padding(horizontal = 45.dp),
        )
    }
}

/**
 * Emits two centered texts into the caller's layout without a container, so inside a Column the
 * headline stacks above the subline.
 */
@Composable
private fun HeadAndSubline(headline: String, subline: String) {
    val colors = EloTheme.colors
    val typography = EloTheme.typography
    Text(headline, modifier = Modifier.padding(horizontal = 25.dp), colors.contentColor, textAlign = TextAlign.Center, style = typography.h5)
    Text(subline, modifier = Modifier.padding(start = 25.dp, end = 25.dp, top = 6.dp), colors.contentColor, textAlign = TextAlign.Center, style = typography.body2)
}

/**
 * Maps rank 1 to 3 to place trophies and matching texts; any other rank, including the 0 fallback,
 * gets the top-ten trophy and texts.
 */
@Composable
private fun Trophy(tournament: Tournament, rank: Int, gamePackage: GamePackage, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Equal weighted spacers above and below center the trophy block vertically.
        Spacer(Modifier.weight(1f))
        TournamentTrophy(tournament, if (rank == 1) Trophy.FirstPlace else if (rank == 2) Trophy.SecondPlace else if (rank == 3) Trophy.ThirdPlace else Trophy.EnteredTopTen, gamePackage, Modifier.padding(bottom = 20.dp).size(140.dp), true)
        HeadAndSubline(
            if (rank == 1 || rank == 2 || rank == 3)
                stringResource(R.string.tournament_match_rank_n_headline, rank)
            else
                stringResource(R.string.tournament_match_top_ten_headine),
            when (rank) {
                1 -> stringResource(R.string.tournament_match_rank_1_subline)
                2 -> stringResource(R.string.tournament_match_rank_2_subline)
                3 -> stringResource(R.string.tournament_match_rank_3_subline)
                else -> stringResource(R.string.tournament_match_top_ten_subline)
            },
        )
        Spacer(Modifier.weight(1f))
    }
}

/**
 * Shown after a lost match when the tournament has a buy-in price; it compares the upper end of
 * the match points with minPoints.
 */
@Composable
private fun ActorLost(points: Int, minPoints: Int, buyIn: AssetPrice?, modifier: Modifier = Modifier) {
    // Safe when the actor's points are at or above minPoints. An unavailable buy-in asset overrides both
    // the safe and unsafe texts.
    val isSafe = points >= minPoints
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HeadAndSubline(
            if (buyIn?.asset == Asset.Unavailable)
                stringResource(R.string.tournament_fullscreen_game_actor_lost_headline_no_buy_in)
            else if (isSafe)
                stringResource(R.string.tournament_fullscreen_game_actor_lost_headline_safe)
            else
                stringResource(R.string.tournament_fullscreen_game_actor_lost_headline, points),
            if (buyIn?.asset == Asset.Unavailable)
                stringResource(R.string.tournament_fullscreen_game_actor_lost_subline_no_buy_in, points)
            else if (isSafe)
                stringResource(R.string.tournament_fullscreen_game_actor_lost_subline_safe, minPoints)
            else
                stringResource(R.string.tournament_fullscreen_game_actor_lost_subline, minPoints),
        )
        // The shield appears whenever isSafe holds, even when the unavailable-asset texts replace
        // the safe ones.
        if (isSafe) {
            Image(painterResource(R.drawable.icon_shield_deco), null, Modifier.size(58.dp), colorFilter = ColorFilter.tint(EloTheme.colors.contentColor))
        }
    }
}

/**
 * Static page for a streak of two, with a large OnFire icon below the texts.
 */
@Composable
private fun OnFirePage(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HeadAndSubline(
            stringResource(R.string.tournament_fullscreen_game_on_fire_headline),
            stringResource(R.string.tournament_fullscreen_game_on_fire_subline),
        )
        OnFire(Modifier.padding(top = 20.dp).size(58.dp))
    }
}

/**
 * Shows the ended-tournament texts and counts range from lower to upper with one bonus subline for
 * the difference; when counting ends it sets showButton so the button appears.
 */
@Composable
private fun TournamentEnded(range: Range<Int>, showButton: MutableState<Boolean>, modifier: Modifier = Modifier) {
    val colors = EloTheme.colors
    val typography = EloTheme.typography
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            stringResource(R.string.tournament_match_tournament_ended),
            style = typography.h5,
        )
        Text(
            stringResource(R.string.tournament_match_tournament_ended_subline),
            Modifier.fillMaxWidth().padding(start = 15.dp, end = 15.dp, top = 12.dp),
            textAlign = TextAlign.Center,
            style = typography.body2,
        )
        RoundedBox(
            stringResource(R.string.tournament_fullscreen_game_points),
            colors.secondaryDarkColor,
            colors.secondaryLightColor.copy(alpha = .5f),
            Modifier.fillMaxWidth().padding(start = 35.dp, end = 35.dp, top = 20.dp).height(80.dp),
        ) {
            // Example: range 40..55 shows the bonus line with 15 from the start of counting, since
            // its threshold equals the starting value.
            ActorPoints(range, listOf(PointsSubline(range.lower, stringResource(R.string.tournament_match_bonus, range.upper - range.lower))), remember(showButton) { { showButton.value = true } })
        }
    }
}

/**
 * Counts the points, then shows either a countdown of points still missing for a reward when
 * topPointsLimit is set, or the rank box when there is a rank and no limit. Whichever path applies
 * decides when showButton becomes true.
 */
@Composable
fun PointsAndRankPage(
    tournament: Tournament,
    tournamentProgress: TournamentProgress?,
    points: Range<Int>,
    rank: Int?,
    deltaRank: Int,
    topPointsLimit: Int?,
    showButton: MutableState<Boolean>,
    modifier: Modifier = Modifier,
    pointsSublines: List<PointsSubline>,
) {
    val colors = EloTheme.colors
    val typography = EloTheme.typography
    // Set to the rank once points counting finishes; until then the rank box stays hidden.
    val pendingLimit = remember { mutableStateOf<Int?>(null) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        RoundedBox(
            stringResource(R.string.tournament_fullscreen_game_points),
            colors.secondaryDarkColor,
            colors.secondaryLightColor.copy(alpha = .5f),
            Modifier.fillMaxWidth().padding(horizontal = 35.dp).height(80.dp),
        ) {
            ActorPoints(
                points,
                pointsSublines,
                remember(rank, topPointsLimit, showButton) {
                    {
                        // With no rank or with a reward limit there is nothing more to reveal, so
                        // the button shows at once; otherwise the rank box, once revealed, shows
                        // the button itself.
                        if (rank == null || topPointsLimit != null) {
                            showButton.value = true
                        } else {
                            pendingLimit.value = rank
                        }
                    }
                },
            )
        }
        if (topPointsLimit != null) {
            // Starts from the points missing at the lower end, clamped at 0. Example: limit 500,
            // lower 420, upper 470 counts from 80 down to 30; with upper 520 it reaches 0 and
            // shows the reached text.
            val animatable = remember { Animatable(max(topPointsLimit - points.lower, 0), Int.Companion.VectorConverter) }
            RoundedBox(stringResource(R.string.tournament_match_finished_reward_in), colors.primaryDarkColor, colors.primaryLightColor.copy(alpha = .5f), Modifier.padding(top = 25.dp).fillMaxWidth().height(80.dp).padding(horizontal = 35.dp)) {
                // Runs alongside the points counting rather than after it.
                LaunchedEffect(topPointsLimit) {
                    // Counts the points still missing for the reward down
                    animatable.animateTo(max(topPointsLimit - points.upper, 0))
                }
                Text(
                    if (animatable.value > 0) stringResource(FoundationR.string.integer_label, animatable.value)
                    else stringResource(R.string.tournament_match_finished_reached),
                    style = if (animatable.value > 0) typography.h4 else typography.h5,
                )
            }
            // The reward hint appears only once the countdown has reached 0.
            AnimatedVisibility(animatable.value == 0) {
                // These remembered values freeze the clock reading and derived dates at first
                // display.
                val today = remember { EloClock.now() }
                // One minute past endDate decides whether the reward falls today.
                val endDate = remember { tournament.endDate.plusMinutes(1) }
                val willRewardToday = remember { endDate.isToday(today) }
                // True when the limit was already met at the lower end, before this match's points
                // are added.
                val canReach = points.lower >= topPointsLimit
                // Whole days between now and endDate, truncated toward zero; 36 hours gives 1,
                // anything under 24 hours gives 0.
                val daysLeft = remember { ((tournament.endDate.epochMillis - today.epochMillis).toDuration(DurationUnit.MILLISECONDS) / (24).toDuration(DurationUnit.HOURS)).toInt() }
                // A null count is treated as no matches left to start.
                val remainingMatchCounts = remember { tournament.remainingMatchStartCounts(today, tournamentProgress) ?: 0 }
                // Both relaxed-play texts need the limit met at the lower end; the today text also
                // needs the last day and matches left to start. Otherwise the hint says when the
                // reward is paid, passing endDate's epoch millis to the text.
                Text(
                    if (canReach && daysLeft <= 0 && remainingMatchCounts > 0) {
                        stringResource(R.string.tournament_match_finished_play_relaxed_today)
                    } else if (canReach && daysLeft > 0) {
                        quantityStringResource(R.plurals.tournament_match_finished_play_relaxed_n_days, daysLeft, daysLeft)
                    } else if (willRewardToday) {
                        stringResource(R.string.tournament_match_finished_reward_today)
                    } else {
                        stringResource(R.string.tournament_match_finished_reward_on, endDate.epochMillis)
                    },
                    color = colors.neutralDarkColor,
                    style = typography.body2,
                )
            }
        }
        if (topPointsLimit == null && rank != null) {
            // Fades in and expands over 600 ms once pendingLimit is set.
            AnimatedVisibility(pendingLimit.value != null, enter = fadeIn(tween(600, 0)).plus(expandVertically(tween(600, 0)))) {
                RoundedBox(stringResource(R.string.tournament_fullscreen_game_rank), colors.primaryDarkColor, colors.primaryLightColor.copy(alpha = .5f), Modifier.padding(top = 25.dp).fillMaxWidth().height(80.dp).padding(horizontal = 35.dp)) {
                    // A rank that did not improve is shown as a static number and reveals the
                    // button straight away, during composition.
                    if (deltaRank >= 0) {
                        showButton.value = true
                        Text("#${stringResource(FoundationR.string.integer_label, rank)}", style = typography.h4)
                    } else {
                        val context = LocalContext.current
                        // A negative deltaRank is an improvement; its absolute value picks the
                        // plural form and fills the text.
                        val rankDeltaSubline = remember(deltaRank) { context.resources.getQuantityString(R.plurals.tournament_fullscreen_game_rank_delta, -deltaRank, -deltaRank) }
                        // Counts from the old rank down to the new one. Example: rank 5 with
                        // deltaRank -3 counts #8 to #5; counting down uses the <= test, so the
                        // single subline at 8 shows from the start.
                        ActorPoints(
                            rank - deltaRank,
                            rank,
                            listOf(PointsSubline(rank - deltaRank, rankDeltaSubline)),
                            "#",
                            remember(showButton) { { showButton.value = true } },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Range overload: counts from lower to upper without a prefix.
 */
@Composable
private fun ActorPoints(
    range: Range<Int>,
    pointsSublines: List<PointsSubline>,
    onPointsCounted: () -> Unit,
) {
    ActorPoints(range.lower, range.upper, pointsSublines, onPointsCounted = onPointsCounted)
}

/**
 * Animates an integer counter from pointsLower to pointsUpper while switching the subline text,
 * then calls onPointsCounted once the animation ends.
 */
@Composable
private fun ActorPoints(
    pointsLower: Int,
    pointsUpper: Int,
    pointsSublines: List<PointsSubline>,
    pointsPrefix: String? = null,
    onPointsCounted: () -> Unit,
) {
    val typography = EloTheme.typography
    // Remembered without keys, so it starts at the first pointsLower seen; a rerun of the effect
    // animates on from the current value.
    val animatable = remember { Animatable(pointsLower, Int.Companion.VectorConverter) }
    val pointsCounting = remember { mutableStateOf(false) }
    val pointsSubline = remember { mutableStateOf<String?>(null) }
    val contentColor = LocalContentColor.current
    val colors = EloTheme.colors
    // Points boxes use secondaryDarkColor as content color and get secondaryColor highlights;
    // other boxes, such as the rank box, get primaryColor.
    val highLightColor = remember(contentColor) { if (contentColor == colors.secondaryDarkColor) colors.secondaryColor else colors.primaryColor }

    // Restarts only when either bound changes; pointsSublines and onPointsCounted are read from
    // the composition that launched it.
    LaunchedEffect(pointsLower, pointsUpper) {
        // The short delay lets the box appear at rest before switching to the counting layout.
        delay(100.milliseconds)
        pointsCounting.value = true
        // With at most one subline the count runs in one 2-second pass, and the subline shows once
        // the value has passed its threshold in the direction of travel.
        if (pointsSublines.size <= 1) {
            if (pointsUpper >= pointsLower) {
                animatable.animateTo(pointsUpper, animationSpec = tween(2000)) {
                    pointsSubline.value = pointsSublines.lastOrNull { value >= it.points }?.subline
                }
            } else {
                animatable.animateTo(pointsUpper, animationSpec = tween(2000)) {
                    pointsSubline.value = pointsSublines.lastOrNull { value <= it.points }?.subline
                }
            }
        } else {
            // Several sublines play in order of their thresholds: each text shows and holds 750
            // ms, then the count runs for 1 second to the next threshold, and the last run ends at
            // pointsUpper.
            val sortedSublines = pointsSublines.sortedBy { it.points }
            sortedSublines
                .forEachIndexed { i, points ->
                    pointsSubline.value = points.subline
                    delay(750.milliseconds)
                    animatable.animateTo(if (i < sortedSublines.size - 1) sortedSublines[i + 1].points else pointsUpper, animationSpec = tween(1000))
                }
        }
        // Switching back to the resting layout before the callback leaves the large final number
        // on screen.
        pointsCounting.value = false
        onPointsCounted()
    }
    // While counting, a smaller number shows with the subline beneath it; at rest only the large
    // number shows, with a 500 ms crossfade between the two.
    Crossfade(pointsCounting.value, animationSpec = tween(500)) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // pointsPrefix is "#" for the rank box and absent for points.
            val counterText = if (pointsPrefix != null) "$pointsPrefix${stringResource(FoundationR.string.integer_label, animatable.value)}" else stringResource(FoundationR.string.integer_label, animatable.value)
            if (it) {
                Column(Modifier.fillMaxWidth().animateContentSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(counterText, style = typography.h5)
                    Crossfade(
                        pointsSubline.value,
                        Modifier.fillMaxWidth(),
                        animationSpec = tween(200),
                    ) {
                        if (it != null) {
                            Text(
                                it,
                                modifier = Modifier.fillMaxWidth(),
                                color = highLightColor,
                                textAlign = TextAlign.Center,
                                style = EloTheme.typography.body1,
                            )
                        }
                    }
                }
            } else {
                Text(counterText, style = typography.h4)
            }
        }
    }
}

/**
 * Draws a rounded background with the label pinned top-left and raised 14 dp so it sits over the
 * top edge. It provides contentColor through LocalContentColor, which the Texts inside and
 * ActorPoints' highlight choice read.
 */
@Composable
private fun RoundedBox(label: String, contentColor: Color, backgroundColor: Color, modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        Box(modifier.background(backgroundColor, RoundedCornerShape(20.dp)), contentAlignment = Alignment.Center) {
            Text(label, Modifier.align(Alignment.TopStart).offset(y = -14.dp), style = EloTheme.typography.subtitle1)
            content()
        }
    }
}
