/*
 * Shows the end-of-run popup for a puzzle match: an animated score bar, score and highscore texts,
 * retry or continue buttons, and an optional trophy or league step before leaving.
 * PuzzleMatchFinished keeps a content state that stays Loading until scores arrive and then shows
 * DefaultContent. When an achievement exists, a GoToPuzzle from the score screen switches the
 * content to AchievementContent instead of being passed up. A shared star MutableState is raised
 * by DefaultContent as its progress animation crosses stars, and BigStar, drawn in the popup's
 * outer content, animates to each new value.
 */
package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.runtime.RunEffect
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleMatchScores
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement
import com.obledex.app.feature.puzzle.domain.models.price
import com.obledex.app.feature.puzzle.ui.common.PuzzleActorProgress
import com.obledex.app.feature.puzzle.ui.common.PuzzleTrophy
import com.obledex.app.feature.puzzle.ui.common.leagueName
import com.obledex.app.feature.puzzle.ui.dailypuzzle.DailyPuzzleStarColors
import com.obledex.app.feature.puzzle.ui.dailypuzzle.DailyPuzzleStrings
import com.obledex.app.feature.tournament.TournamentUris
import com.obledex.app.feature.tournament.domain.models.PointsUnit
import com.obledex.app.feature.tournament.ui.common.TournamentPopup
import com.obledex.app.feature.tournament.ui.tournament.ui.ButtonWithPrice
import com.obledex.app.ui.foundation.R as FoundationR
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

@Composable
internal fun PuzzleMatchFinished(
    puzzle: Puzzle,
    progress: PuzzleProgress?,
    actor: User,
    scores: PuzzleMatchScores?,
    achievement: PuzzleTrophyAchievement?,
    creatingMatch: Boolean,
    modifier: Modifier = Modifier,
    onEvent: (PuzzleMatchViewModel.Event) -> Unit
) {
    // Keyed on scores, so a new scores object resets the big star to the one earned by the stored
    // highscore. It is null when there are no scores or no highscore yet.
    val star = remember(scores) { mutableStateOf(scores?.highscore?.let { DailyPuzzleStar.valueOf(it, puzzle) }) }
    // Remembered without a key, so later scores never reset it. The effect below only moves
    // Loading to Scores, so an already shown Scores or Achievement state is kept.
    val content = remember { mutableStateOf<ContentState>(if (scores == null) ContentState.Loading else ContentState.Scores(scores)) }
    RunEffect(scores) {
        if (scores != null && content.value == ContentState.Loading) content.value = ContentState.Scores(scores)
    }
    TournamentPopup(
        modifier,
        true,
        outerContent = {
            Crossfade(
                targetState = (content.value as? ContentState.Achievement)?.achievement,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = (-40).dp),
                label = "Reward"
            ) {
                // Both crossfade targets draw the same shared star state. Each BigStar instance
                // seeds its own displayed star from that state when first composed.
                BigStar(star)
            }
        },
        content = {
            Crossfade(targetState = content.value, label = "Content") { contentValue ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    when (contentValue) {
                        // Until scores arrive the popup body stays empty. Only the outer star area
                        // can show anything.
                        ContentState.Loading -> Unit
                        is ContentState.Scores -> DefaultContent(
                            actor,
                            contentValue.scores,
                            puzzle,
                            star,
                            progress,
                            creatingMatch
                        ) { event ->
                            // A reached trophy is shown before leaving the finished screen
                            if (achievement != null && event is PuzzleMatchViewModel.Event.GoToPuzzle) {
                                // Only GoToPuzzle is intercepted, and only once, because the
                                // content then leaves the Scores state. RetryPuzzle and every
                                // other event go straight to onEvent.
                                content.value = ContentState.Achievement(achievement)
                            } else {
                                onEvent(event)
                            }
                        }
                        is ContentState.Achievement -> AchievementContent(contentValue.achievement, onEvent)
                    }
                }
            }
        }
    )
}

/**
 * Keeps its own displayed star apart from the incoming state so the old image can shrink and fade
 * out before it is swapped. Alpha and scale start at 1 when a real star is already set, so a star
 * present on first composition appears without animating. A null or None state starts both at 0.
 */
@Composable
internal fun BigStar(starState: MutableState<DailyPuzzleStar?>) {
    val star = remember { mutableStateOf(starState.value) }
    val starAlpha = remember { Animatable(if (starState.value == null || starState.value == DailyPuzzleStar.None) 0f else 1f) }
    val starScale = remember { Animatable(if (starState.value == null || starState.value == DailyPuzzleStar.None) 0f else 1f) }
    LaunchedEffect(starState.value) {
        when {
            // The effect restarts on each state change. A change during an animation cancels the
            // running coroutine, and animateTo continues from the current alpha and scale, so
            // rapid changes never jump.
            star.value == starState.value -> Unit
            else -> {
                // Hide the current star before showing the new one
                listOf(
                    async { starAlpha.animateTo(0f) },
                    async { starScale.animateTo(0f) },
                ).awaitAll()
                // For null or None the image stays hidden and the displayed star is cleared. It is
                // not animated back in.
                if (starState.value == null || starState.value == DailyPuzzleStar.None) {
                    star.value = null
                } else {
                    // The image is swapped while alpha and scale are 0, so the new star never
                    // shows at the old star's full size.
                    star.value = starState.value
                    listOf(
                        async { starAlpha.animateTo(1f) },
                        async { starScale.animateTo(1f) },
                    ).awaitAll()
                }
            }
        }
    }
    when (val starNotNull = star.value) {
        // The None branch covers an initial state of None, since the effect itself only ever
        // stores null or a real star.
        null, DailyPuzzleStar.None -> { }
        else -> EloImage(
            data = TournamentUris.star(starNotNull),
            modifier = Modifier
                .size(130.dp)
                .graphicsLayer(
                    scaleX = starScale.value,
                    scaleY = starScale.value,
                    alpha = starAlpha.value
                )
        )
    }
}

/**
 * Runs a timed sequence. The progress bar animates first. The texts fade in once the bar reaches
 * 75% of its progress, or at once if the actor quit. The buttons start fading only after the texts
 * are fully opaque. Both buttons stay disabled while buttonAlpha is 0, so nothing can be tapped
 * before the fade starts, roughly one second after the texts begin.
 */
@Composable
internal fun ColumnScope.DefaultContent(
    user: User,
    scores: PuzzleMatchScores,
    puzzle: Puzzle,
    starState: MutableState<DailyPuzzleStar?>,
    progress: PuzzleProgress?,
    creatingMatch: Boolean,
    onEvent: (PuzzleMatchViewModel.Event) -> Unit
) {
    val animationFinished = remember { mutableStateOf(false) }
    val star = remember {
        // Computed once from the first scores passed in, because remember has no key. It falls
        // back to None when valueOf yields no star.
        DailyPuzzleStar.valueOf(scores.points, puzzle.levels, puzzle.rankingType, puzzle.stars) ?: DailyPuzzleStar.None
    }
    // A null result leads to the first-star hint below, which uses puzzle.levels[0].
    val pointsNextStar = DailyPuzzleStar.pointsNextStar(scores.points, puzzle)
    val textAlpha by animateFloatAsState(
        targetValue = if (animationFinished.value || scores.actorQuit) 1f else 0f,
        animationSpec = tween(1000),
        label = "textAlpha"
    )
    val buttonAlpha by animateFloatAsState(
        targetValue = if (textAlpha == 1f) 1f else 0f,
        animationSpec = tween(1000),
        label = "buttonAlpha"
    )
    // Decides the whole lower layout: the solved headline, no star hint, a collect label, no
    // price, and no secondary button.
    val lastStarReached = star.reachedHighestStar(puzzle)
    PuzzleActorProgress(
        actor = user,
        actorPoints2 = scores.points,
        topPointsLimits2 = puzzle.levels,
        rankingType = puzzle.rankingType,
        pointsUnit = puzzle.pointsUnit,
        stars = puzzle.stars,
        modifier = Modifier.padding(top = 100.dp),
        highscore = scores.highscore,
        animate = true,
        onAnimationProgress = { animationFinished.value = it >= 1 - 0.25f },
        onStarChanged = { star -> if (star != null && (starState.value == null || star > starState.value!!)) starState.value = star }
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp)
            .padding(horizontal = 30.dp)
            .alpha(textAlpha),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // runIndex is zero-based, so the headline shows runIndex + 1. For example, run 0 reads as
        // puzzle 1.
        if (scores.points != null && lastStarReached) Text(
            modifier = Modifier.padding(bottom = 12.dp),
            text = stringResource(R.string.tournament_match_solved_puzzle_n, scores.runIndex + 1),
            color = DailyPuzzleStarColors.textColor(star, false),
            textAlign = TextAlign.Center,
            style = EloTheme.typography.subtitle1
        )
        // A quit, or missing points, shows the failed text instead of a score.
        Text(
            text = if (!scores.actorQuit && scores.points != null) DailyPuzzleStrings.points(scores.points, puzzle.pointsUnit)
            else stringResource(R.string.tournament_finished_failed),
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.subtitle1
        )
        val bottomText = buildString {
            // The highscore remark needs both values. Equal values add nothing.
            if (scores.highscore != null && scores.points != null) {
                // The plural resource depends on the points unit. Any unit other than turns,
                // attempts or seconds uses the points wording.
                val oldHighscore = when (puzzle.pointsUnit) {
                    PointsUnit.Turns -> R.plurals.tournament_match_finished_daily_puzzle_old_highscore_turns
                    PointsUnit.Attempts -> R.plurals.tournament_match_finished_daily_puzzle_old_highscore_attempts
                    PointsUnit.Seconds -> R.plurals.tournament_match_finished_daily_puzzle_old_highscore_seconds
                    else -> R.plurals.tournament_match_finished_daily_puzzle_old_highscore_points
                }
                // For HighscoreMin a lower value is better. With highscore 12, points 10 give the
                // new-highscore text, and points 15 give the old-highscore text with quantity 12.
                // Other ranking types compare the other way round.
                if (puzzle.rankingType == RankingType.HighscoreMin) {
                    if (scores.points < scores.highscore) append(stringResource(R.string.tournament_match_finished_daily_puzzle_new_highscore))
                    else if (scores.points > scores.highscore) append(quantityStringResource(oldHighscore, scores.highscore, scores.highscore))
                } else {
                    if (scores.points > scores.highscore) append(stringResource(R.string.tournament_match_finished_daily_puzzle_new_highscore))
                    else if (scores.points < scores.highscore) append(quantityStringResource(oldHighscore, scores.highscore, scores.highscore))
                }
            }
            if (!lastStarReached) {
                // Separates the hint from a highscore remark already written.
                if (isNotEmpty()) append(" ")
                // Reads puzzle.levels[0], so levels must not be empty when no next-star distance
                // exists.
                if (pointsNextStar == null) append(
                    DailyPuzzleStrings.firstStar(
                        points = puzzle.levels[0],
                        pointsUnit = puzzle.pointsUnit,
                        rankingType = puzzle.rankingType
                    )
                )
                else append(DailyPuzzleStrings.nextStar(
                    nextStar = star.nextStar(puzzle) ?: puzzle.stars.last(),
                    pointsNextStar = pointsNextStar,
                    pointsUnit = puzzle.pointsUnit,
                    rankingType = puzzle.rankingType
                ))
            }
        }

        Text(
            text = bottomText,
            color = EloTheme.colors.neutralDarkColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.caption
        )
    }
    // The weighted spacer pushes the buttons to the bottom of the popup column.
    Spacer(Modifier.weight(1f))
    // No price is shown when the last star is reached, because the button then collects rather
    // than retries.
    val price = if (lastStarReached) null else puzzle.price(progress, scores.runIndex)
    ButtonWithPrice(
        label = when {
            // Silver, Gold and Ruby have their own collect labels. Any other star falls back to
            // the plain continue label.
            lastStarReached -> when (star) {
                DailyPuzzleStar.Silver -> stringResource(R.string.tournament_match_finished_collect_silver_star)
                DailyPuzzleStar.Gold -> stringResource(R.string.tournament_match_finished_collect_gold_star)
                DailyPuzzleStar.Ruby -> stringResource(R.string.tournament_match_finished_collect_ruby_star)
                else -> stringResource(FoundationR.string.button_label_continue)
            }
            else -> stringResource(R.string.tournament_match_finished_new_try)
        },
        assetPrice = price,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 35.dp)
            .alpha(buttonAlpha),
        spinning = creatingMatch,
        enabled = buttonAlpha > 0,
        onClick = {
            when {
                // This GoToPuzzle uses default arguments and may be intercepted by
                // PuzzleMatchFinished to show the achievement step first.
                lastStarReached -> onEvent(PuzzleMatchViewModel.Event.GoToPuzzle())
                else -> onEvent(PuzzleMatchViewModel.Event.RetryPuzzle)
            }
        }
    )
    // Shown only while more stars can be earned. It sends the same GoToPuzzle, so it is
    // intercepted the same way.
    if (!lastStarReached) EloTextButton(
        onClick = { onEvent(PuzzleMatchViewModel.Event.GoToPuzzle()) },
        text = stringResource(R.string.tournament_match_finished_dont_play_again),
        color = EloTheme.colors.secondaryColor,
        modifier = Modifier
            .padding(top = 6.dp)
            .alpha(buttonAlpha),
        enabled = buttonAlpha > 0,
    )
    // The larger gap when the last star is reached makes up for the missing text button.
    Spacer(Modifier.height(if (!lastStarReached) 6.dp else 20.dp))
}

/**
 * Picks texts by leagueChange. With no change, it shows a hint toward nextTrophy, or a best-result
 * text when there is none. A Relegation shows not-reached texts. Any other change shows a mastered
 * text for the puzzle's current league. When a change exists, it also shows the entered league's
 * top trophy and a line naming that league or the previous one. Continue is the only way out.
 */
@Composable
internal fun ColumnScope.AchievementContent(
    achievement: PuzzleTrophyAchievement,
    onEvent: (PuzzleMatchViewModel.Event) -> Unit
) {
    Spacer(Modifier.height(40.dp))
    // Together with the weighted spacer before the button, this splits the free height evenly,
    // centring the text block below the fixed 40 dp gap.
    Spacer(Modifier.fillMaxWidth().weight(1f))
    val leagueChange = achievement.leagueChange
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp)
            .padding(horizontal = 30.dp),
        text = when {
            leagueChange == null -> achievement.nextTrophy?.let {
                // When starCount equals the puzzle's runCount, the single-count headline is used.
                // Otherwise both counts are shown. For example, 2 and 3 give headline_2 with 2, 3
                // and the star noun.
                if (it.starCount == achievement.puzzle.runCount) {
                    stringResource(R.string.puzzle_achievement_improve_headline_1, DailyPuzzleStrings.noun(it.star))
                } else {
                    stringResource(R.string.puzzle_achievement_improve_headline_2, it.starCount, achievement.puzzle.runCount, DailyPuzzleStrings.noun(it.star))
                }
            } ?: stringResource(R.string.puzzle_achievement_best_headline)
            leagueChange is DailyPuzzleLeague.Change.Relegation -> stringResource(R.string.puzzle_match_achievement_not_reached_title)
            else -> stringResource(R.string.puzzle_match_achievement_title)
        },
        textAlign = TextAlign.Center,
        style = EloTheme.typography.subtitle1
    )
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .padding(horizontal = 30.dp),
        text = when {
            leagueChange == null -> achievement.nextTrophy?.let { nextTrophy ->
                val trophyName = DailyPuzzleStrings.noun(nextTrophy.trophy)
                val adjective = DailyPuzzleStrings.adjective(nextTrophy.trophy, false)
                when (val nextLeague = nextTrophy.nextLeague) {
                    // Without a next league, the body names the trophy and, when present, the
                    // jewels reward. With a next league, it names the league instead.
                    null -> when (val jewelsReward = nextTrophy.jewelsReward) {
                        null -> stringResource(R.string.puzzle_achievement_improve_all_stars_the_same_no_reward, trophyName, adjective)
                        else -> stringResource(R.string.puzzle_achievement_improve_all_stars_the_same, trophyName, adjective, jewelsReward)
                    }
                    else -> stringResource(R.string.puzzle_achievement_improve_all_stars_the_same_promote, trophyName, leagueName(nextLeague))
                }
            } ?: stringResource(R.string.puzzle_achievement_best_text, DailyPuzzleStrings.adjective(achievement.trophy, false))
            leagueChange is DailyPuzzleLeague.Change.Relegation -> {
                // Uses the adjective of the puzzle's first star and the name of the league being
                // entered.
                stringResource(R.string.puzzle_match_achievement_relegation, DailyPuzzleStrings.adjective(achievement.puzzle.stars.first()), leagueName(leagueChange.next))
            }
            else -> when (achievement.puzzle.league) {
                DailyPuzzleLeague.Silver -> stringResource(R.string.puzzle_match_achievement_mastered_silver)
                DailyPuzzleLeague.Gold -> stringResource(R.string.puzzle_match_achievement_mastered_gold)
                DailyPuzzleLeague.Ruby -> stringResource(R.string.puzzle_match_achievement_mastered_ruby)
                else -> stringResource(R.string.puzzle_match_achievement_mastered_onboarding)
            }
        },
        textAlign = TextAlign.Center,
        style = EloTheme.typography.body2
    )
    if (leagueChange != null) {
        // Shows the top trophy of the league being entered, for promotion and relegation alike.
        PuzzleTrophy(
            leagueChange.next.topTrophy(),
            achievement.gamePackage,
            Modifier
                .padding(top = 6.dp)
                .size(54.dp)
        )
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .padding(horizontal = 30.dp),
            text = when (leagueChange) {
                is DailyPuzzleLeague.Change.Relegation -> stringResource(R.string.puzzle_match_achievement_prev_league, DailyPuzzleStrings.adjective(achievement.puzzle.league?.topTrophy(), false))
                else -> stringResource(R.string.puzzle_match_achievement_next_league, leagueName(leagueChange.next))
            },
            color = EloTheme.colors.neutralDarkColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.button
        )
    }
    // Matches the weighted spacer at the top of this column, so the text block stays centred above
    // the button.
    Spacer(Modifier.weight(1f))
    // Unlike the score screen's GoToPuzzle, this marks the puzzle as finished.
    EloButton(
        text = stringResource(FoundationR.string.button_label_continue),
        onClick = { onEvent(PuzzleMatchViewModel.Event.GoToPuzzle(finished = true)) },
        modifier = Modifier.padding(bottom = 24.dp)
    )
}
