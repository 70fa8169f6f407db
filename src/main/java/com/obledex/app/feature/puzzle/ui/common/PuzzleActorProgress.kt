/*
 * Draws a horizontal daily-puzzle progress track: a dim start star, dot groups and stars for each
 * threshold, point labels under the stars, the player's avatar on the track and an optional
 * highscore badge. Basement measures where the placed stars sit and writes section widths into
 * state shared with PuzzleActorProgress. calculateOffset turns points into x offsets on that
 * scale. When animate is set, a launched effect waits for real widths, then moves along the track
 * from its start toward the player's offset. Each frame's position is turned back into points,
 * which recolor the indicators, light dots and stars and are reported through the callbacks.
 * HighscoreMin (fewer points are better, counting down from startPoints) and all other ranking
 * types (counting up from zero) are handled by mirrored branches throughout.
 */
package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.dp
import androidx.core.math.MathUtils
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.events.R as EventsR
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.ui.dailypuzzle.DailyPuzzleStarColors
import com.obledex.app.feature.tournament.TournamentUris
import com.obledex.app.feature.tournament.domain.models.PointsUnit
import com.obledex.app.ui.assets.R as UiAssetsR
import com.obledex.app.ui.foundation.R as UiFoundationR
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

/**
 * Half of this size is subtracted from the avatar's translation so the avatar is centered on its
 * track position.
 */
private val AvatarSize = 46.dp

/**
 * Downward-pointing triangle: the path starts at the top-left corner, runs along the top edge,
 * goes down to the bottom center and closes. Used as the pointer under the avatar and under the
 * highscore badge.
 */
private val IndicatorShape: Shape = GenericShape { size, _ ->
    lineTo(size.width, 0f)
    lineTo(size.width * 0.5f, size.height)
    close()
}

/**
 * Applied where a 0/0 division can occur, such as a zero animation target.
 */
private fun Float.defaultIfNaN(default: Float) = if (isNaN()) default else this

/**
 * Maps a point value to an x offset along the track, in dp as a plain Float. It first finds the
 * section the points fall into and the clamped fraction covered within it. It then adds that
 * fraction of the section's width to the width of the sections before it. Up to four limits are
 * handled, and points beyond the last limit pin the result to the end of the last section.
 */
private fun calculateOffset(
    actorPoints: Float,
    topPointsLimits: List<Int>,
    startPoints: Int,
    sectionWidths: List<Dp>,
    rankingType: RankingType
): Float {
    // HighscoreMin: section 0 spans startPoints down to the first limit, and each later section
    // spans the previous limit down to the next. Example: startPoints 12 and limits [10, 8, 6] put
    // points 9 in section 1 with fraction (10 - 9) / (10 - 8) = 0.5. Points at or below the last
    // limit fall to the else branch and yield 1.
    val newIndex = if (rankingType == RankingType.HighscoreMin) {
        when {
            actorPoints > topPointsLimits[0] ->
                (startPoints - actorPoints) / (startPoints - topPointsLimits[0])
            topPointsLimits.size >= 2 && actorPoints > topPointsLimits[1] ->
                (topPointsLimits[0] - actorPoints) / (topPointsLimits[0] - topPointsLimits[1])
            topPointsLimits.size >= 3 && actorPoints > topPointsLimits[2] ->
                (topPointsLimits[1] - actorPoints) / (topPointsLimits[1] - topPointsLimits[2])
            topPointsLimits.size >= 4 && actorPoints > topPointsLimits[3] ->
                (topPointsLimits[2] - actorPoints) / (topPointsLimits[2] - topPointsLimits[3])
            else -> 1f
        }
    } else {
        // Other ranking types: section 0 spans zero up to the first limit. Example: limits [10,
        // 20, 30] put points 15 in section 1 with fraction (15 - 10) / (20 - 10) = 0.5.
        when {
            actorPoints < topPointsLimits[0] -> actorPoints / topPointsLimits[0]
            topPointsLimits.size >= 2 && actorPoints < topPointsLimits[1] ->
                (actorPoints - topPointsLimits[0]) / (topPointsLimits[1] - topPointsLimits[0])
            topPointsLimits.size >= 3 && actorPoints < topPointsLimits[2] ->
                (actorPoints - topPointsLimits[1]) / (topPointsLimits[2] - topPointsLimits[1])
            topPointsLimits.size >= 4 && actorPoints < topPointsLimits[3] ->
                (actorPoints - topPointsLimits[2]) / (topPointsLimits[3] - topPointsLimits[2])
            else -> 1f
        }
    }.let { MathUtils.clamp(it, 0f, 1f) }
    // Each preceding section is counted as a multiple of the first section's width, and the
    // fraction of the current section's own width is added. With widths [50, 50, 50, 40], both
    // examples above give 50 * 1 + 50 * 0.5 = 75. Past the last of three limits, the result is 50
    // * 2 + 50 = 150.
    return if (rankingType == RankingType.HighscoreMin) {
        when {
            actorPoints > topPointsLimits[0] -> sectionWidths[0].value * newIndex
            topPointsLimits.size >= 2 && actorPoints > topPointsLimits[1] ->
                sectionWidths[0].value * 1 + sectionWidths[1].value * newIndex
            topPointsLimits.size >= 3 && actorPoints > topPointsLimits[2] ->
                sectionWidths[0].value * 2 + sectionWidths[2].value * newIndex
            topPointsLimits.size >= 4 && actorPoints > topPointsLimits[3] ->
                sectionWidths[0].value * 3 + sectionWidths[3].value * newIndex
            else -> sectionWidths[0].value * (topPointsLimits.size - 1) + sectionWidths[topPointsLimits.size - 1].value
        }
    } else {
        // Mirrors the HighscoreMin branch with the comparisons reversed. The widths list is
        // indexed up to the last limit's position.
        when {
            actorPoints < topPointsLimits[0] -> sectionWidths[0].value * newIndex
            topPointsLimits.size >= 2 && actorPoints < topPointsLimits[1] ->
                sectionWidths[0].value * 1 + sectionWidths[1].value * newIndex
            topPointsLimits.size >= 3 && actorPoints < topPointsLimits[2] ->
                sectionWidths[0].value * 2 + sectionWidths[2].value * newIndex
            topPointsLimits.size >= 4 && actorPoints < topPointsLimits[3] ->
                sectionWidths[0].value * 3 + sectionWidths[3].value * newIndex
            else -> sectionWidths[0].value * (topPointsLimits.size - 1) + sectionWidths[topPointsLimits.size - 1].value
        }
    }
}

/**
 * actorPoints2 is the player's score, or null when there is none. topPointsLimits2 holds the
 * points at which each star is reached, in track order, and stars gives the star for each limit by
 * index. With animate false, or until widths are measured, the avatar is placed directly and
 * onAnimationProgress reports 1 after two seconds.
 */
@Composable
fun PuzzleActorProgress(
    actor: User,
    actorPoints2: Int?,
    topPointsLimits2: List<Int>,
    rankingType: RankingType,
    pointsUnit: PointsUnit,
    stars: List<DailyPuzzleStar>,
    modifier: Modifier = Modifier,
    highscore: Int? = null,
    animate: Boolean = false,
    onAnimationProgress: (Float) -> Unit = {},
    onStarChanged: (DailyPuzzleStar) -> Unit = {}
) {
    // Written by Basement once the star row is placed. It holds one entry per gap: start to first
    // star, between stars, and last star to the row end. The four zeros it starts with are treated
    // as not measured by the animation effect.
    val sectionWidths = remember { mutableStateOf(listOf(0.dp, 0.dp, 0.dp, 0.dp)) }

    // Left end of the track in HighscoreMin mode: the largest of the points, the highscore and one
    // past the first limit, so the first section never has zero length. Example: limits [10, 8,
    // 6], points 14 and highscore 12 give 14. Points 9 with no highscore give 11. No
    // non-HighscoreMin path reads it. The remember keys omit the limits and ranking type.
    val startPoints = remember(actorPoints2, highscore) {
        if (rankingType == RankingType.HighscoreMin) {
            val top1Points = topPointsLimits2[0] + 1
            val minPoints = max(
                actorPoints2 ?: top1Points,
                highscore ?: 0
            )
            max(minPoints, top1Points)
        } else {
            max(actorPoints2 ?: 0, highscore ?: 0)
        }
    }

    // Appends the better of points and highscore as an extra limit when it lies past the last
    // limit, which adds a trailing section after the last star. In HighscoreMin mode the smaller
    // value is taken: limits [10, 8, 6], points 5 and highscore 7 give [10, 8, 6, 5]. Otherwise
    // the larger value is taken: [10, 20, 30] with points 35 gives [10, 20, 30, 35].
    val topPointsLimitsWithActorPoints = remember(actorPoints2, highscore) {
        val minPoints = if (rankingType == RankingType.HighscoreMin) {
            val top1Points = topPointsLimits2[0] + 1
            min(
                actorPoints2 ?: top1Points,
                highscore ?: Int.MAX_VALUE
            )
        } else {
            max(actorPoints2 ?: 0, highscore ?: 0)
        }
        if (rankingType == RankingType.HighscoreMin &&
            minPoints < topPointsLimits2.last()
        ) {
            topPointsLimits2 + minPoints
        } else if (rankingType != RankingType.HighscoreMin &&
            minPoints > topPointsLimits2.last()
        ) {
            topPointsLimits2 + minPoints
        } else {
            topPointsLimits2
        }
    }

    // Points the avatar is drawn at; the animation overwrites this every frame. When animating,
    // HighscoreMin starts at the points but never below one past the first limit, which is a value
    // in the first section. Other modes start at zero. Without animation it holds the final
    // points, with the same null fallbacks as startPoints.
    val actorPointsFloat = remember(actorPoints2, animate) {
        mutableFloatStateOf(if (animate) {
            if (rankingType == RankingType.HighscoreMin) {
                max(
                    actorPoints2?.toFloat() ?: (topPointsLimits2[0].toFloat() + 1f),
                    topPointsLimits2[0].toFloat() + 1f
                )
            } else {
                0f
            }
        } else {
            if (rankingType == RankingType.HighscoreMin) {
                (actorPoints2 ?: (topPointsLimits2[0] + 1)).toFloat()
            } else {
                (actorPoints2 ?: 0).toFloat()
            }
        })
    }

    // Keyed on the measured widths as well as animate, so it restarts when Basement reports real
    // widths. A restart cancels a pending two-second wait or a running animation. The guard skips
    // animating while the widths are still all zeros or contain NaN.
    LaunchedEffect(animate, sectionWidths.value) {
        if (
            animate &&
            sectionWidths.value.isNotEmpty() &&
            sectionWidths.value.none { it.value.isNaN() } &&
            !sectionWidths.value.all { it == 0.dp }
        ) {
            val firstSectionWidth = sectionWidths.value.first().value
            val lastSectionWidth = sectionWidths.value.last().value
            // Track length the animation spans. It ends at the last star when no extra limit was
            // appended, and otherwise includes the trailing section. As in calculateOffset, every
            // earlier section counts as wide as the first. With three limits, a first width of 50
            // and a trailing width of 40, this gives 150 or 190.
            val totalWidth = if (topPointsLimitsWithActorPoints.size == topPointsLimits2.size) {
                topPointsLimits2.size * firstSectionWidth
            } else {
                topPointsLimits2.size * firstSectionWidth + lastSectionWidth
            }
            // Right edge of each section in dp under the same rule, for example [50, 100, 150,
            // 190]. The final entry is appended whether or not an extra limit exists.
            val sectionPositions = topPointsLimits2.indices.map {
                ((it + 1) * firstSectionWidth).dp
            } + (topPointsLimits2.size * firstSectionWidth + lastSectionWidth).dp
            // The target is the player's own points, not the highscore. Null points become the
            // worst value for the mode, so with a positive first limit the fraction clamps to 0
            // and the target is the start of the track.
            val offsetTargetValue = calculateOffset(
                actorPoints = (actorPoints2
                    ?: (if (rankingType == RankingType.HighscoreMin) Int.MAX_VALUE else Int.MIN_VALUE)).toFloat(),
                topPointsLimits = topPointsLimitsWithActorPoints,
                startPoints = startPoints,
                sectionWidths = sectionWidths.value,
                rankingType = rankingType
            )
            // Fraction of totalWidth to reach, with 0/0 turned into 0. The tween lasts 1 ms plus
            // up to 6000 ms in proportion, so progress 0.5 takes 3001 ms.
            val progress = (offsetTargetValue / totalWidth).defaultIfNaN(0f)
            val animatable = Animatable(initialValue = 0f)
            animatable.animateTo(
                targetValue = progress,
                animationSpec = tween(
                    durationMillis = (1 + 6000 * progress).roundToInt()
                )
            ) {
                // Runs every frame. It converts the animated fraction back into a track position,
                // finds the section that position lies in and the fraction through it, then
                // interpolates points between that section's limits. Example with limits [10, 20,
                // 30] and positions [50, 100, 150, 190]: offset 75 is in section 1 at fraction
                // 0.5, giving (20 - 10) * 0.5 + 10 = 15 points.
                val offset = totalWidth * animatable.value
                val newIndex = when {
                    offset < sectionPositions[0].value -> offset / firstSectionWidth
                    topPointsLimitsWithActorPoints.size >= 2 && offset < sectionPositions[1].value -> (offset - sectionPositions[0].value) / (sectionPositions[1].value - sectionPositions[0].value)
                    topPointsLimitsWithActorPoints.size >= 3 && offset < sectionPositions[2].value -> (offset - sectionPositions[1].value) / (sectionPositions[2].value - sectionPositions[1].value)
                    topPointsLimitsWithActorPoints.size > 3 && offset < sectionPositions[3].value -> (offset - sectionPositions[2].value) / (sectionPositions[3].value - sectionPositions[2].value)
                    else -> 1f
                }
                // HighscoreMin counts down from startPoints. With startPoints 14, limits [10, 8,
                // 6] and a first width of 50, offset 25 gives 14 - (14 - 10) * 0.5 = 12. At or
                // past the fourth position, or with at most three limits and the earlier checks
                // failing, the last limit is used directly. Only a four-limit list interpolates
                // within the fourth section.
                val newPoints = if (rankingType == RankingType.HighscoreMin) {
                    when {
                        offset < sectionPositions[0].value -> startPoints - ((startPoints - topPointsLimitsWithActorPoints[0]) * newIndex)
                        topPointsLimitsWithActorPoints.size >= 2 && offset < sectionPositions[1].value -> (topPointsLimitsWithActorPoints[0] - (topPointsLimitsWithActorPoints[0] - topPointsLimitsWithActorPoints[1]) * newIndex).toFloat()
                        topPointsLimitsWithActorPoints.size >= 3 && offset < sectionPositions[2].value -> (topPointsLimitsWithActorPoints[1] - (topPointsLimitsWithActorPoints[1] - topPointsLimitsWithActorPoints[2]) * newIndex).toFloat()
                        topPointsLimitsWithActorPoints.size <= 3 || offset >= sectionPositions[3].value -> topPointsLimitsWithActorPoints.last().toFloat()
                        else -> (topPointsLimitsWithActorPoints[2] - (topPointsLimitsWithActorPoints[2] - topPointsLimitsWithActorPoints[3]) * newIndex)
                    }
                } else {
                    // Other modes count up from zero with the same section lookup; the branch
                    // order matches the HighscoreMin one.
                    when {
                        offset < sectionPositions[0].value -> topPointsLimitsWithActorPoints[0] * newIndex
                        topPointsLimitsWithActorPoints.size >= 2 && offset < sectionPositions[1].value -> (topPointsLimitsWithActorPoints[1] - topPointsLimitsWithActorPoints[0]) * newIndex + topPointsLimitsWithActorPoints[0]
                        topPointsLimitsWithActorPoints.size >= 3 && offset < sectionPositions[2].value -> (topPointsLimitsWithActorPoints[2] - topPointsLimitsWithActorPoints[1]) * newIndex + topPointsLimitsWithActorPoints[1]
                        topPointsLimitsWithActorPoints.size <= 3 || offset >= sectionPositions[3].value -> topPointsLimitsWithActorPoints.last().toFloat()
                        else -> (topPointsLimitsWithActorPoints[3] - topPointsLimitsWithActorPoints[2]) * newIndex + topPointsLimitsWithActorPoints[2]
                    }
                }
                // Writing this state recomposes the avatar, the indicator color, the dots and the
                // stars with the intermediate points.
                actorPointsFloat.floatValue = newPoints
                // Reports the star for the intermediate points on every frame, whether or not it
                // changed. HighscoreMin rounds up, so 8.2 counts as 9 until the value reaches
                // exactly 8; other modes truncate toward zero. A null lookup is reported as
                // DailyPuzzleStar.None.
                onStarChanged(
                    DailyPuzzleStar.valueOf(
                        (if (rankingType == RankingType.HighscoreMin) {
                            ceil(actorPointsFloat.floatValue)
                        } else actorPointsFloat.floatValue).toInt(),
                        topPointsLimits2,
                        rankingType,
                        stars
                    ) ?: DailyPuzzleStar.None
                )
                // Normalises to 0..1 of this run's target; when the target is 0, the resulting 0/0
                // is reported as 1.
                onAnimationProgress((animatable.value / progress).defaultIfNaN(1f))
            }
        } else delay(2.seconds)
        // Reached only when the animation or the two-second wait finishes without the effect being
        // restarted or cancelled.
        onAnimationProgress(1f)
    }

    // Read once per composition so every child uses the same animated value.
    val actorPoints_ = actorPointsFloat.floatValue
    Box(modifier = modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 12.dp)
        ) {
            // Offset 38 dp down so the avatar and badge, overlaid in the same Box, sit above the
            // track.
            Basement(
                actorPoints = actorPoints_,
                highscore = highscore,
                topPointsLimits = topPointsLimitsWithActorPoints,
                originalTopPointsLimits = topPointsLimits2,
                startPoints = startPoints,
                sectionWidths = sectionWidths,
                rankingType = rankingType,
                pointsUnit = pointsUnit,
                stars = stars,
                modifier = Modifier
                    .padding(top = 38.dp)
                    .align(Alignment.TopCenter),
                animate = animate
            )

            // Color of the best star the current points reach. Limits are checked from the third
            // down so the highest match wins. Only the original limits are used, so an appended
            // limit never picks a color. Example for HighscoreMin with limits [10, 8, 6] and
            // points 7: 7 is not at most 6 but is at most 8, so stars[1]'s color is used. Color
            // changes fade over 300 ms.
            val indicatorColor by animateColorAsState(
                targetValue = when {
                    rankingType == RankingType.HighscoreMin -> when {
                        topPointsLimits2.size >= 3 && actorPoints_ <= topPointsLimits2[2] -> DailyPuzzleStarColors.textColor(
                            stars[2],
                            EloTheme.colors
                        )
                        topPointsLimits2.size >= 2 && actorPoints_ <= topPointsLimits2[1] -> DailyPuzzleStarColors.textColor(
                            stars[1],
                            EloTheme.colors
                        )
                        actorPoints_ <= topPointsLimits2[0] -> DailyPuzzleStarColors.textColor(
                            stars[0],
                            EloTheme.colors
                        )
                        else -> EloTheme.colors.neutralLightColor
                    }
                    else -> when {
                        topPointsLimits2.size >= 3 && actorPoints_ >= topPointsLimits2[2] -> DailyPuzzleStarColors.textColor(
                            stars[2],
                            EloTheme.colors
                        )
                        topPointsLimits2.size >= 2 && actorPoints_ >= topPointsLimits2[1] -> DailyPuzzleStarColors.textColor(
                            stars[1],
                            EloTheme.colors
                        )
                        actorPoints_ >= topPointsLimits2[0] -> DailyPuzzleStarColors.textColor(
                            stars[0],
                            EloTheme.colors
                        )
                        else -> EloTheme.colors.neutralLightColor
                    }
                },
                animationSpec = tween(300),
                label = "actorIndicatorColor"
            )

            val offset = rememberOffset(
                points = actorPoints_,
                topPointsLimits = topPointsLimitsWithActorPoints,
                startPoints = startPoints,
                sectionWidths = sectionWidths.value,
                rankingType = rankingType
            )
            val density = LocalDensity.current
            // The added 15 dp matches the 15 dp start shift Basement subtracts when measuring the
            // first section, so offset 0 lines up with the start icon's center. Offset 75 gives 75
            // + 15 - 23 = 67 dp of translation.
            ActorIndicator(
                user = actor,
                modifier = Modifier
                    .graphicsLayer(
                        translationX = with(density) { (offset.dp + 15.dp - AvatarSize * 0.5f).toPx() }
                    )
                    .align(Alignment.TopStart),
                color = indicatorColor
            )
            // Uses the extended limits, so the badge is placed on the same scale as the avatar.
            if (highscore != null) {
                HighscoreIndicator(
                    highscore = highscore,
                    topPointsLimits = topPointsLimitsWithActorPoints,
                    originalTopPointsLimits = topPointsLimits2,
                    startPoints = startPoints,
                    sectionWidths = sectionWidths.value,
                    rankingType = rankingType,
                    stars = stars
                )
            }
        }
    }
}

/**
 * Caches calculateOffset per points value and widths list. A change to only the limits,
 * startPoints or ranking type reuses the cached result.
 */
@Composable
private fun rememberOffset(
    points: Float,
    topPointsLimits: List<Int>,
    startPoints: Int,
    sectionWidths: List<Dp>,
    rankingType: RankingType
): Float = remember(points, sectionWidths) {
    calculateOffset(
        actorPoints = points,
        topPointsLimits = topPointsLimits,
        startPoints = startPoints,
        sectionWidths = sectionWidths,
        rankingType = rankingType
    )
}

/**
 * Draws the highscore as a badge with a pointer, centered on the highscore's track position and
 * colored by the best original limit it reaches, in the same order as the avatar color.
 */
@Composable
private fun BoxScope.HighscoreIndicator(
    highscore: Int,
    topPointsLimits: List<Int>,
    originalTopPointsLimits: List<Int>,
    startPoints: Int,
    sectionWidths: List<Dp>,
    rankingType: RankingType,
    stars: List<DailyPuzzleStar>
) {
    val eloColors = EloTheme.colors

    // Recomputed only when highscore changes, using the theme colors read in that composition.
    val indicatorColor = remember(highscore) {
        when {
            rankingType == RankingType.HighscoreMin -> when {
                originalTopPointsLimits.size >= 3 && highscore <= originalTopPointsLimits[2] -> DailyPuzzleStarColors.textColor(
                    stars[2],
                    eloColors
                )
                originalTopPointsLimits.size >= 2 && highscore <= originalTopPointsLimits[1] -> DailyPuzzleStarColors.textColor(
                    stars[1],
                    eloColors
                )
                highscore <= originalTopPointsLimits[0] -> DailyPuzzleStarColors.textColor(
                    stars[0],
                    eloColors
                )
                else -> eloColors.neutralLightColor
            }
            else -> when {
                originalTopPointsLimits.size >= 3 && highscore >= originalTopPointsLimits[2] -> DailyPuzzleStarColors.textColor(
                    stars[2],
                    eloColors
                )
                originalTopPointsLimits.size >= 2 && highscore >= originalTopPointsLimits[1] -> DailyPuzzleStarColors.textColor(
                    stars[1],
                    eloColors
                )
                highscore >= originalTopPointsLimits[0] -> DailyPuzzleStarColors.textColor(
                    stars[0],
                    eloColors
                )
                else -> eloColors.neutralLightColor
            }
        }
    }
    val density = LocalDensity.current
    val starWidth = 15.dp
    val starWidthPx = with(density) { starWidth.roundToPx() }
    // Badge width in px from the latest placement. It is 0 before the first placement, so the
    // badge is centered only from the next frame on.
    val width = remember { mutableIntStateOf(0) }
    val offset = rememberOffset(
        points = highscore.toFloat(),
        topPointsLimits = topPointsLimits,
        startPoints = startPoints,
        sectionWidths = sectionWidths,
        rankingType = rankingType
    )

    // Nothing is drawn when the offset is NaN.
    if (!offset.isNaN()) {
        // Offset + 15 dp - half the badge width centers the badge on the same point as the avatar.
        // For example, offset 75 dp with a 40 dp badge gives 70 dp, converted to px.
        val startWidth = with(density) { offset.dp.toPx() }
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(top = 25.dp)
                .graphicsLayer(
                    translationX = startWidth + starWidthPx - width.intValue * 0.5f
                )
                .onPlaced { width.intValue = it.size.width }
        ) {
            Text(
                text = stringResource(UiFoundationR.string.integer_label, highscore),
                modifier = Modifier
                    .defaultMinSize(minWidth = 30.dp)
                    .height(20.dp)
                    .badge(
                        color = indicatorColor,
                        border = 2.dp,
                        borderColor = eloColors.baseColor,
                        shape = TitleShape
                    )
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = eloColors.baseColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.overlineBold
            )

            // Pointer under the badge text, using the same triangle as the avatar's.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 15.dp)
                    .size(14.dp, 12.dp)
                    .background(indicatorColor, IndicatorShape)
            )
        }
    }
}

/**
 * Avatar with a colored border and a pointer under it. The pointer starts 40 dp down, so it
 * overlaps the bottom of the 46 dp avatar. It is drawn first, so the avatar covers its top.
 */
@Composable
private fun ActorIndicator(
    user: User,
    modifier: Modifier = Modifier,
    color: Color = EloTheme.colors.neutralColor
) {
    Box(modifier = modifier) {
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 40.dp)
                .size(18.dp, 14.dp)
                .background(color, IndicatorShape)
        )

        UserAvatar(
            user = user,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .size(AvatarSize),
            borderWidth = 3.dp,
            borderColor = color
        )
    }
}

/**
 * Draws the track row and the labels under the stars. It also records where the row and first
 * three stars are placed, and converts those positions into the section widths the avatar, badge
 * and animation rely on.
 */
@Composable
private fun Basement(
    actorPoints: Float,
    highscore: Int?,
    topPointsLimits: List<Int>,
    originalTopPointsLimits: List<Int>,
    startPoints: Int,
    sectionWidths: MutableState<List<Dp>>,
    rankingType: RankingType,
    pointsUnit: PointsUnit,
    stars: List<DailyPuzzleStar>,
    modifier: Modifier = Modifier,
    animate: Boolean
) {
    val eloColors = EloTheme.colors
    // Dots and stars are lit from the better of the highscore and the current points, so whatever
    // the highscore earned stays lit while the avatar animates. For HighscoreMin, highscore 7 and
    // animated points 9.5 give 7.
    val basementPoints = if (rankingType == RankingType.HighscoreMin) {
        val top1Points = topPointsLimits[0] + 1
        min(highscore?.toFloat() ?: top1Points.toFloat(), actorPoints)
    } else {
        max(highscore?.toFloat() ?: 0f, actorPoints)
    }
    // Two dots per group instead of three when a fourth limit adds another group, which keeps the
    // row shorter.
    val dotsSize = if (topPointsLimits.size > 3) 2 else 3
    val highscorePoints = rankingType == RankingType.HighscoreMin
    // Placement coordinates captured by onPlaced, read by the width effect below and by the labels
    // as anchors.
    val top1 = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val top2 = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val top3 = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val starRow = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val density = LocalDensity.current

    // Force calculating section widths on image size change
    LaunchedEffect(
        (top1.value?.size?.width ?: -1) +
            (top2.value?.size?.width ?: -1) +
            (top3.value?.size?.width ?: -1) +
            (starRow.value?.size?.width ?: -1)
    ) {
        // Stops until both the row and the first star are placed; the keyed effect runs again when
        // their widths change. Star positions are taken at their horizontal centers.
        val starRowStartWidth = starRow.value?.positionInParent()?.x ?: return@LaunchedEffect
        val starWidth = top1.value?.run { positionInParent().x + size.center.x } ?: return@LaunchedEffect
        with(density) {
            // 15 dp is half the 30 dp start icon, so the first section starts at that icon's
            // center. The last section ends 7 dp before the row's end.
            val starWidthShiftPxForStartDotsRow = 15.dp.roundToPx()
            // One width per gap. Example with two limits at density 2 (15 dp = 30 px, 7 dp = 14
            // px), the row at x 0, star centers at 100 and 200 px, and a 300 px row: widths 70,
            // 100 and 86 px, stored as dp. Any count other than two or three yields only the start
            // and trailing widths.
            when (originalTopPointsLimits.size) {
                2 -> {
                    val top2Coordinates = top2.value ?: return@LaunchedEffect
                    val starWidth2 = top2Coordinates.positionInParent().x + top2Coordinates.size.center.x
                    val starEndShiftPx = 7.dp.roundToPx()
                    sectionWidths.value = listOf(
                        (starWidth - (starWidthShiftPxForStartDotsRow + starRowStartWidth)).toDp(),
                        (starWidth2 - starWidth).toDp(),
                        (starRowStartWidth + starRow.value!!.size.width - starEndShiftPx - starWidth2).toDp()
                    )
                }
                3 -> {
                    val top2Coordinates = top2.value ?: return@LaunchedEffect
                    val top3Coordinates = top3.value ?: return@LaunchedEffect
                    val starEndShiftPx = 7.dp.roundToPx()
                    val starWidth2 = top2Coordinates.positionInParent().x + top2Coordinates.size.center.x
                    val starWidth3 = top3Coordinates.positionInParent().x + top3Coordinates.size.center.x
                    sectionWidths.value = listOf(
                        (starWidth - (starWidthShiftPxForStartDotsRow + starRowStartWidth)).toDp(),
                        (starWidth2 - starWidth).toDp(),
                        (starWidth3 - starWidth2).toDp(),
                        (starRowStartWidth + starRow.value!!.size.width - starEndShiftPx - starWidth3).toDp()
                    )
                }
                else -> {
                    val starEndShiftPx = 7.dp.roundToPx()
                    sectionWidths.value = listOf(
                        (starWidth - (starWidthShiftPxForStartDotsRow + starRowStartWidth)).toDp(),
                        (starRowStartWidth + starRow.value!!.size.width - starEndShiftPx - starWidth).toDp()
                    )
                }
            }
        }
    }

    Column(modifier = modifier) {
        Row(
            modifier = Modifier.onPlaced { starRow.value = it },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Start marker: a 30 dp filled star at 30% opacity. Its center is where offset 0 lies
            // once widths are measured.
            Icon(
                painter = painterResource(UiAssetsR.drawable.icon_star_filled),
                null,
                modifier = Modifier
                    .size(30.dp)
                    .alpha(0.3f),
                tint = eloColors.neutralColor
            )

            // The first group runs from startPoints in HighscoreMin mode, or from zero otherwise,
            // to the first limit.
            Dots(
                color = eloColors.neutralLightColor,
                actorPoints = basementPoints,
                topPointsLimitStart = if (highscorePoints) startPoints else 0,
                topPointsLimitEnd = topPointsLimits[0],
                rankingType = rankingType,
                dotsSize = dotsSize
            )

            // Reached uses the same direction as Dots: at or below the limit for HighscoreMin, at
            // or above it otherwise.
            Star(
                star = stars[0],
                reached = (if (highscorePoints) basementPoints <= topPointsLimits[0] else basementPoints >= topPointsLimits[0]),
                modifier = Modifier.onPlaced { top1.value = it },
                animate = animate
            )

            // A dot group appears for every limit, including an appended one, but a Star appears
            // only for original limits. An appended limit therefore gets dots with no star after
            // them.
            if (topPointsLimits.size >= 2) {
                Dots(
                    color = DailyPuzzleStarColors.textColor(stars[0]),
                    actorPoints = basementPoints,
                    topPointsLimitStart = topPointsLimits[0],
                    topPointsLimitEnd = topPointsLimits[1],
                    rankingType = rankingType,
                    dotsSize = dotsSize
                )
                if (originalTopPointsLimits.size >= 2) {
                    Star(
                        star = stars[1],
                        reached = (if (highscorePoints) basementPoints <= topPointsLimits[1] else basementPoints >= topPointsLimits[1]),
                        modifier = Modifier.onPlaced { top2.value = it },
                        animate = animate
                    )
                }
            }

            if (topPointsLimits.size >= 3) {
                Dots(
                    color = DailyPuzzleStarColors.textColor(stars[1]),
                    actorPoints = basementPoints,
                    topPointsLimitStart = topPointsLimits[1],
                    topPointsLimitEnd = topPointsLimits[2],
                    rankingType = rankingType,
                    dotsSize = dotsSize
                )
                if (originalTopPointsLimits.size >= 3) {
                    Star(
                        star = stars[2],
                        reached = (if (highscorePoints) basementPoints <= topPointsLimits[2] else basementPoints >= topPointsLimits[2]),
                        modifier = Modifier.onPlaced { top3.value = it },
                        animate = animate
                    )
                }
            }

            // Only with four or more limits. halfSizeStar is 0 because no star ends this group.
            if (topPointsLimits.size > 3) {
                Dots(
                    color = DailyPuzzleStarColors.textColor(stars[2]),
                    actorPoints = basementPoints,
                    topPointsLimitStart = topPointsLimits[2],
                    topPointsLimitEnd = topPointsLimits[3],
                    rankingType = rankingType,
                    dotsSize = dotsSize,
                    halfSizeStar = 0.dp
                )
            }
        }

        // The labels stack in one Box, and each shifts itself under its own star using root
        // coordinates.
        Box(
            modifier = Modifier
                .width(IntrinsicSize.Min)
        ) {
            TopPointsLimit(
                anchor = top1.value,
                star = stars[0],
                limit = topPointsLimits[0],
                pointsUnit = pointsUnit
            )
            if (originalTopPointsLimits.size >= 2) {
                TopPointsLimit(
                    anchor = top2.value,
                    star = stars[1],
                    limit = topPointsLimits[1],
                    pointsUnit = pointsUnit
                )
            }
            if (originalTopPointsLimits.size >= 3) {
                TopPointsLimit(
                    anchor = top3.value,
                    star = stars[2],
                    limit = topPointsLimits[2],
                    pointsUnit = pointsUnit
                )
            }
        }
    }
}

/**
 * Shows the limit on one line and its unit word below, centered under the anchor star. It stays
 * transparent until both the star and the label have been placed.
 */
@Composable
private fun TopPointsLimit(
    anchor: LayoutCoordinates?,
    star: DailyPuzzleStar,
    limit: Int,
    pointsUnit: PointsUnit,
    modifier: Modifier = Modifier
) {
    val size = remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Horizontal px shift between the label's center and the anchor's center, both in root
    // coordinates. Example: an anchor at 200 px with width 60 and a label at 180 px with width 80
    // give 200 - 180 + 30 - 40 = 10.
    val starCenterShiftPx = remember(anchor, size.value) {
        if (anchor != null && size.value != null) {
            val anchorOffset = anchor.localToRoot(Offset.Zero)
            val itemOffset = size.value!!.localToRoot(Offset.Zero)
            anchorOffset.x -
                itemOffset.x +
                anchor.size.width * 0.5f -
                size.value!!.size.width * 0.5f
        } else 0f
    }
    // Any unit other than the three listed uses the points plural.
    val pluralsId = when (pointsUnit) {
        PointsUnit.Attempts -> EventsR.plurals.daily_puzzle_actor_progress_attempts
        PointsUnit.Turns -> EventsR.plurals.daily_puzzle_actor_progress_turns
        PointsUnit.Seconds -> EventsR.plurals.daily_puzzle_actor_progress_seconds
        else -> EventsR.plurals.daily_puzzle_actor_progress_points
    }
    Text(
        text = buildAnnotatedString {
            append(stringResource(UiFoundationR.string.integer_label, limit))
            append("\n")
            // The unit word is pluralised by the limit value and drawn in the bold overline style.
            withStyle(EloTheme.typography.overlineBold.toSpanStyle()) {
                append(quantityStringResource(pluralsId, limit))
            }
        },
        modifier = modifier
            .alpha(if (anchor != null && size.value != null) 1f else 0f)
            .onPlaced { size.value = it }
            .offset(
                x = with(LocalDensity.current) { starCenterShiftPx.toDp() },
                y = 0.dp
            ),
        color = DailyPuzzleStarColors.textColor(star),
        textAlign = TextAlign.Center,
        style = EloTheme.typography.button
    )
}

/**
 * A group of dots between two limits, lit one by one as the points move from topPointsLimitStart
 * toward topPointsLimitEnd.
 */
@Composable
private fun Dots(
    color: Color,
    actorPoints: Float,
    topPointsLimitStart: Int,
    topPointsLimitEnd: Int,
    rankingType: RankingType,
    dotsSize: Int = 3,
    halfSizeStar: Dp = 15.dp
) {
    // Fraction of the way from start to end, clamped to 0..1. For HighscoreMin with start 10, end
    // 8 and points 9: (10 - 9) / (10 - 8) = 0.5.
    val fill = if (rankingType == RankingType.HighscoreMin) {
        MathUtils.clamp((topPointsLimitStart - actorPoints) / (topPointsLimitStart - topPointsLimitEnd), 0f, 1f)
    } else {
        MathUtils.clamp((actorPoints - topPointsLimitStart) / (topPointsLimitEnd - topPointsLimitStart), 0f, 1f)
    }
    // Nominal dp length the fraction is scaled against. With the default 15 dp halfSizeStar it is
    // 72 dp for three dots and 58 dp for two; with halfSizeStar 0 it is 57 and 43.
    val startSectionWidth = if (dotsSize == 2) {
        15.dp + (6.dp * 2) + (4.dp * 2) + 8.dp + halfSizeStar
    } else {
        15.dp + (6.dp * 3) + (4.dp * 2) + (8.dp * 2) + halfSizeStar
    }
    repeat(dotsSize) {
        // Scaled distance in dp each dot needs before it lights: 22, 36 and 50 for the first,
        // second and third.
        val dest = when (it) {
            1 -> 36.dp
            2 -> 50.dp
            else -> 22.dp
        }
        // A dot is lit when the points are past the end limit, or past the start limit with the
        // scaled fraction reaching that dot. Three dots at fill 0.5 give 72 * 0.5 = 36 dp, which
        // lights the first two dots and leaves the third dim.
        val enabled = if (rankingType == RankingType.HighscoreMin) {
            (actorPoints <= topPointsLimitEnd) ||
                (actorPoints <= topPointsLimitStart && startSectionWidth * fill >= dest)
        } else {
            (actorPoints >= topPointsLimitEnd) ||
                (actorPoints >= topPointsLimitStart && startSectionWidth * fill >= dest)
        }
        // Unlit dots keep their color at 30% alpha.
        val itemColor = if (enabled) color else color.copy(alpha = 0.3f)
        Box(
            modifier = Modifier
                .padding(top = 12.dp)
                .padding(4.dp)
                .size(6.dp)
                .background(itemColor, CircleShape)
        )
    }
}

/**
 * Star that grows and brightens when reached. The scale target is 1.4, 1.6 or 1.8 for the three
 * listed stars and 1 otherwise. Alpha goes from 0.3 to 1. With animate the change runs over 750
 * ms; without it the value switches at once.
 */
@Composable
private fun Star(
    star: DailyPuzzleStar,
    reached: Boolean,
    modifier: Modifier = Modifier,
    animate: Boolean = false
) {
    val finalScale = when (star) {
        DailyPuzzleStar.Blue -> 1.4f
        DailyPuzzleStar.Silver -> 1.6f
        DailyPuzzleStar.Gold -> 1.8f
        else -> 1f
    }
    // Scales about a point three quarters of the way down, so the star grows mostly upward.
    val transformOrigin = TransformOrigin(0.5f, 0.75f)
    val alpha = if (animate) {
        animateFloatAsState(
            targetValue = if (reached) 1f else 0.3f,
            animationSpec = tween(750),
            label = "StarAlpha"
        )
    } else {
        remember(reached) { mutableFloatStateOf(if (reached) 1f else 0.3f) }
    }
    val scale = if (animate) {
        animateFloatAsState(
            targetValue = if (reached) finalScale else 1f,
            animationSpec = tween(750, easing = StarOvershootEasing),
            label = "StarScale"
        )
    } else {
        remember(reached) { mutableFloatStateOf(if (reached) finalScale else 1f) }
    }
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Delegates to the drawing overload below; a reached star also gets the blurred glow
        // layer.
        Star(
            star = star,
            modifier = Modifier
                .size(30.dp)
                .graphicsLayer(
                    scaleX = scale.value,
                    scaleY = scale.value,
                    alpha = alpha.value,
                    transformOrigin = transformOrigin
                ),
            withBlur = reached
        )
    }
}

/**
 * Draws the star image, optionally with a blurred copy of the same image underneath it.
 */
@Composable
private fun Star(
    star: DailyPuzzleStar,
    modifier: Modifier = Modifier,
    withBlur: Boolean = false
) {
    // Blur radius is 5 dp in px. Decal edges treat everything outside the image as transparent, so
    // the glow fades out instead of repeating edge pixels.
    val blurRadius = with(LocalDensity.current) { 5.dp.toPx() }
    Box(modifier = modifier) {
        if (withBlur) {
            EloImage(
                data = TournamentUris.star(star),
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(
                        renderEffect = BlurEffect(
                            radiusX = blurRadius,
                            radiusY = blurRadius,
                            edgeTreatment = TileMode.Decal
                        )
                    ),
            )
        }
        // The sharp image is drawn last so it sits on top of the glow.
        EloImage(
            data = TournamentUris.star(star),
            modifier = Modifier.fillMaxSize(),
        )
    }
}
