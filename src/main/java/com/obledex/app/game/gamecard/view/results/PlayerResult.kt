/*
 * Renders one player's entry on a results screen: the avatar, an info box, a rank badge and, for
 * rank 1, a wobble and crown. PlayerResult reads offset, scale and alpha from the PlayerState
 * holders and applies them to the avatar. MoveAvatar runs coroutine animations keyed on
 * ResultsState.stage that write to those same holders. An onGloballyPositioned callback records
 * the avatar's root position into playerState.dst and advances a LayoutAvatars stage. The Reset
 * and MoveAvatars animations need that dst to compute the offset back to src, and each one ends by
 * setting the next stage.
 */
package com.obledex.app.game.gamecard.view.results

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.game.R
import com.obledex.app.game.gamecard.bloc.GameCardEvent
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.gamecard.model.GameCardPlayer
import com.obledex.app.game.gamecard.view.GameCardPlayerView
import com.google.accompanist.drawablepainter.rememberDrawablePainter

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

/**
 * Returns the value unchanged and only logs an error, with a fresh Throwable for the stack, when
 * it is NaN, so bad positions can be traced without altering layout.
 */
fun warnIfNaN(value: Float): Float {
    if (value.isNaN()) {
        "PlayerResult".EloLogger().error(Throwable()) { "NaN!!!" }
    }
    return value
}

/**
 * Same check for Dp, testing the underlying float value.
 */
fun warnIfNaN(value: Dp): Dp {
    if (value.value.isNaN()) {
        "PlayerResult".EloLogger().error(Throwable()) { "NaN Dp!!!" }
    }
    return value
}

/**
 * Stacks three layers in one Box: avatar on zIndex 1, info box below it, and rank on zIndex 2,
 * with winner decorations added last.
 */
@Composable
fun PlayerResult(
    results: GameCardState.Results,
    playerState: PlayerState,
    rankAlignment: Alignment,
    state: ResultsState,
    modifier: Modifier = Modifier,
    infoBoxWidth: Dp = 128.dp
) {
    // These are read once per composition, and the avatar modifiers below are built from them.
    val playerSize: Dp = playerState.size
    val offset: Offset = playerState.offset.value
    val scale: Float = playerState.scale.value
    val alpha: Float = playerState.alpha.value
    val cardGamePlayer: GameCardPlayer = playerState.player
    val cardGamePlayerView: GameCardPlayerView = playerState.playerView

    // Reports where the avatar is laid out, which feeds dst for the move animations.
    val positionModifier: Modifier = Modifier.rememberPositionedModifier(playerState, state)
    val interactionSource = remember { MutableInteractionSource() }

    // A tap anywhere in the entry pages the info, with no ripple because indication is null; the
    // avatar has its own click handler inside.
    Box(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { state.showNextInfoPage() }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Emits no UI; it only starts the stage-driven animation that writes playerState.
        MoveAvatar(results, playerState, state)

        // positionModifier comes before offset, so the reported position is the resting slot
        // without the animated offset. Offset floats are treated as dp values. Scaling around the
        // bottom centre makes the avatar grow upward.
        PlayerAvatar(
            cardGamePlayer,
            cardGamePlayerView,
            state.onEvent,
            Modifier.Companion
                .align(Alignment.TopCenter)
                .size(playerSize)
                .zIndex(1f)
                .then(positionModifier)
                .offset(warnIfNaN(offset.x).dp, warnIfNaN(offset.y).dp)
                .graphicsLayer(
                    scaleX = scale,
                    scaleY = scale,
                    alpha = alpha,
                    transformOrigin = TransformOrigin(0.5f, 1f)
                )
        )

        // The top padding of playerSize places the box directly under the avatar, and the box
        // itself is shown only once contentAlpha reaches exactly 1f.
        PlayerInfoBox(
            actorUser = results.actorUser,
            player = cardGamePlayer,
            playerState = playerState,
            state = state,
            gamePackage = results.matchContext.gamePackage,
            modifier = Modifier.Companion
                .align(Alignment.TopCenter)
                .padding(top = playerSize)
                .width(infoBoxWidth)
                .alpha(state.contentAlpha.value)
                .animateContentSize(),
            showBox = state.contentAlpha.value == 1f
        )


        // With two players the animated rankScale is used; otherwise the winner gets 1.2 and the
        // others 1, so in a four-player game rank 1 gives 1.2 and rank 3 gives 1.
        val rankScale = when {
            results.players.size == 2 -> playerState.rankScale
            playerState.rank == 1 -> 1.2f
            else -> 1f
        }
        // Drawn on zIndex 2 so it sits over the avatar, and faded with the rest of the content.
        PlayerRank(
            cardGamePlayer,
            playerState,
            rankScale,
            Modifier.Companion
                .align(rankAlignment)
                .padding(top = playerSize)
                .zIndex(2f)
                .alpha(state.contentAlpha.value)
                .align(Alignment.TopStart)
        )

        // Only the rank-1 entry gets the wobble and crown.
        if (playerState.rank == 1) {
            PlayerFirstPlace(playerState, state.contentAlpha, results.players.size)
        }
    }
}

/**
 * Each placement callback sets positioned, stores the root position in pixels as dst, and advances
 * the stage by one increment while it is LayoutAvatars. With several players, the stage therefore
 * steps once per report.
 */
private fun Modifier.rememberPositionedModifier(
    playerState: PlayerState,
    state: ResultsState
): Modifier {
    return this.then(
        Modifier.onGloballyPositioned { coords ->
            val position = coords.positionInRoot()
            playerState.positioned.value = true
            playerState.dst.value = position
            val stage = state.stage
            if (stage is ResultsAnimationStage.LayoutAvatars) {
                state.stage = stage.increment()
            }
        }
    )
}

@Composable
private fun MoveAvatar(
    results: GameCardState.Results,
    playerState: PlayerState,
    state: ResultsState
) {
    // Needed to convert pixel differences between src and dst into dp.
    val density = LocalDensity.current
    val currentStage = state.stage
    // Restarts with each new stage value, which cancels any animation still running from the
    // previous stage.
    LaunchedEffect(currentStage) {
        val stage = currentStage

        when (stage) {
            is ResultsAnimationStage.Reset -> {
                // The resting offset of 5 dp down, the same target that MoveAvatars uses.
                val temporaryDstOffset = Offset(0f, 5f)
                val dst = playerState.dst.value
                // The offset, in dp, that puts the avatar back over src. For example, src.y 800 px
                // and dst.y 300 px at density 2 give 250 dp.
                val dstOffset = Offset(
                    x = density.toDp(playerState.src.x - dst.x).value,
                    y = density.toDp(playerState.src.y - dst.y).value
                )
                // Captured before animating so the formula below starts from the current scale.
                val targetScale = playerState.scale.value

                Animatable(0f).animateTo(
                    targetValue = 1f,
                    animationSpec = tween(
                        durationMillis = 1000,
                        easing = OvershootEasing
                    ),
                    block = {
                        val progress = value
                        playerState.apply {
                            // Linear blend from dstOffset to the resting offset; OvershootEasing
                            // may push progress past 1 briefly.
                            offset.value = dstOffset + (temporaryDstOffset - dstOffset) * progress
                            // Equals targetScale at progress 0 and 1 at progress 1. For example,
                            // with targetScale 1.5 and progress 0.5, this gives 1.5 × (1 − 0.333 ×
                            // 0.5) = 1.25.
                            scale.value = targetScale * (1f + ((1f / targetScale) - 1f) * progress)
                        }
                    }
                )

                // Reached only if the animation completes; a stage change that cancels the effect
                // skips it.
                state.stage = stage.increment()
            }

            is ResultsAnimationStage.MoveAvatars -> {
                // Starts the avatar visibly at its source position before the delay.
                val dst = playerState.dst.value
                val dstOffset = Offset(
                    x = density.toDp(playerState.src.x - dst.x).value,
                    y = density.toDp(playerState.src.y - dst.y).value
                )
                playerState.offset.value = dstOffset
                playerState.alpha.value = 1f
                // A missing result counts as last place.
                val myRank = playerState.result?.rank ?: results.players.size
                // Staggers arrivals by rank: rank 1 waits 150 ms and rank 3 waits 650 ms.
                val rankDelay = ((myRank - 1) * 250 + 150).toDuration(DurationUnit.MILLISECONDS)

                delay(rankDelay)

                // Animates the offset as a 2D vector towards the resting 5 dp position.
                Animatable(dstOffset, Offset.VectorConverter).animateTo(
                    targetValue = Offset(0f, 5f),
                    animationSpec = tween(
                        durationMillis = 1000,
                        easing = OvershootEasing
                    ),
                    block = {
                        playerState.apply {
                            offset.value = this@animateTo.value
                            // Alpha is reasserted on every frame of the move.
                            alpha.value = 1f
                        }
                    }
                )

                // After arriving, the avatar grows from 1 to its rankScale.
                Animatable(1f).animateTo(
                    targetValue = playerState.rankScale,
                    animationSpec = tween(
                        durationMillis = 500,
                        easing = OvershootEasing
                    ),
                    block = {
                        playerState.apply {
                            scale.value = this@animateTo.value
                        }
                    }
                )

                // Advances with incrementMoved rather than increment once both animations have
                // finished.
                state.stage = stage.incrementMoved()
            }

            else -> { /* nothing happens here for other stages */ }
        }
    }
}

@Composable
private fun PlayerAvatar(
    player: GameCardPlayer,
    view: GameCardPlayerView,
    onEvent: (GameCardEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // Wraps the view's drawable in a Compose painter.
    val avatar = rememberDrawablePainter(view.avatar.drawable)
    // Clipping and the border share one shape so the coloured ring follows the avatar outline. The
    // click sends PlayerClicked through onEvent instead of paging the info box.
    Box(
        modifier = modifier
            .clip(EloShapes.avatar)
            .then(
                Modifier.border(
                    width = 3.dp,
                    color = Color(player.color),
                    shape = EloShapes.avatar
                )
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onEvent(GameCardEvent.PlayerClicked(player)) }
            ),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = avatar,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
    }
}

/**
 * Draws the winner's wobble behind a tinted two-layer crown.
 */
@Composable
private fun BoxScope.PlayerFirstPlace(
    playerState: PlayerState,
    contentAlpha: State<Float>,
    playerCount: Int
) {
    // Scaled to 1.75 × rankScale from the bottom centre, then shifted down by 5 dp plus half the
    // extra size. With a 64 dp size and rankScale 1, that is 5 + (112 − 64) × 0.5 = 29 dp.
    PlayerWobble(
        playerState = playerState,
        modifier = Modifier
            .align(Alignment.Companion.TopCenter)
            .size(playerState.size)
            .offset(
                y = warnIfNaN(
                    5.dp + (
                            ((playerState.size * playerState.rankScale * 1.75f) -
                                    (playerState.size * playerState.rankScale)) * 0.5f
                            )
                )
            )
            .graphicsLayer(
                scaleX = playerState.rankScale * 1.75f,
                scaleY = playerState.rankScale * 1.75f,
                alpha = contentAlpha.value,
                transformOrigin = TransformOrigin(0.5f, 1f)
            )
    )
    // A 46×28 dp crown at the top left, pushed 22 dp right and raised further when only two
    // players are shown.
    Box(
        modifier = Modifier.Companion
            .alpha(contentAlpha.value)
            .zIndex(2f)
            .align(Alignment.Companion.TopStart)
            .size(46.dp, 28.dp)
            .offset(
                x = 22.dp,
                // move it up if there's only two players
                y = if (playerCount == 2) (-28).dp else (-8).dp
            ),
        contentAlignment = Alignment.Companion.TopStart
    ) {

        // The base layer is tinted with the player's colour, and the untinted top layer is drawn
        // over it.
        val primaryCrownImage = painterResource(R.drawable.results_crown1)
        Image(
            painter = primaryCrownImage,
            contentDescription = null,
            modifier = Modifier.Companion.fillMaxSize(),
            colorFilter = ColorFilter.tint(color = playerState.playerColor)
        )

        val secondaryCrownImage = painterResource(R.drawable.results_crown1_top)
        Image(
            painter = secondaryCrownImage,
            contentDescription = null,
            modifier = Modifier.Companion.fillMaxSize()
        )
    }
}
