/*
 * Draws one player's column on a game results screen: an avatar area sized by player count and
 * rank, a wobble behind a first-placed player who neither timed out nor quit, a tinted rank badge,
 * and an info box below. PlayerResult reads the shared ResultsUiState for the player count and for
 * contentAlpha, which fades the wobble, badge and info box together. Tapping anywhere in the
 * column asks that state for its next info page. Each avatar's shared-element animation comes from
 * rememberAvatarTransition, which delays it by rank. PlayerRank draws the badge and picks its
 * centre content from the timeout, quit and committed flags.
 */
package com.obledex.app.game.gamecardv2.ui.results

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.game.R
import com.obledex.app.game.gamecardv2.ui.PlayerAvatarsScope
import com.obledex.app.game.gamecardv2.ui.SharedElementTransitionSpec
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.PlayerResult
import com.obledex.app.game.gamecardv2.viewmodel.committed
import com.obledex.app.game.gamecardv2.viewmodel.quit
import com.obledex.app.game.gamecardv2.viewmodel.isTimeout

import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Builds the avatar's shared-element transition spec with a delay that grows with rank, so avatars
 * settle one after another.
 */
@Composable
private fun rememberAvatarTransition(
    player: GameCardPlayer,
    resultsUiState: ResultsUiState
) : SharedElementTransitionSpec = remember(player) {
    // Unranked players animate after all ranked ones.
    val rank = player.rank ?: resultsUiState.playerCount
    // The delay is 250 ms times the rank: rank 1 waits 250 ms and rank 3 waits 750 ms. An unranked
    // player in a four-player game waits 1000 ms.
    val delay = (250.toDuration(DurationUnit.MILLISECONDS) * rank).inWholeMilliseconds.toInt()

    // Each avatar animates for 750 ms after its delay, so rank 1 finishes at 1000 ms. The spec is
    // keyed on player only, so a later change to playerCount alone does not change an unranked
    // player's delay.
    SharedElementTransitionSpec(tween(750, delayMillis = delay, easing = OvershootEasing))
}

/**
 * Lays out one player's avatar, badge and info box, driven by the shared results state.
 */
@Composable
fun PlayerResult(
    player: GameCardPlayer,
    resultsUiState: ResultsUiState,
    playerAvatarsScope: PlayerAvatarsScope,
    gamePackage: GamePackage,
    result: PlayerResult?,
    modifier: Modifier = Modifier,
    maxAvatarSize: Dp = 90.dp,
    isGameWithAI: Boolean = false,
    infoBoxWidth: Dp = 128.dp
) {
    val (textColor, playerColor) = rememberPlayerColors(player)
    // Only a rank-1 player who neither timed out nor quit gets the wobble behind the avatar.
    val isRanked = player.rank == 1 && !player.isTimeout && !player.quit
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = modifier.clickable(interactionSource = interactionSource, indication = null) {
            resultsUiState.showNextInfoPage()
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Avatar size is player rank dependant.
        val avatarBoxSize = when {
            // With more than two players every avatar is 56 dp whatever its rank. Only two-player
            // games enlarge the winner.
            resultsUiState.playerCount > 2 -> 56.dp
            player.rank == 1 -> 90.dp
            else -> 70.dp
        }

        // The outer box always reserves maxAvatarSize. The inner box sits at its bottom centre, so
        // smaller avatars line up on a shared bottom edge.
        Box(modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .size(maxAvatarSize)) {
            Box(modifier = Modifier
                .align(Alignment.BottomCenter)
                .size(avatarBoxSize)) {
                if (isRanked) {
                    // Scaling by 1.75 lets the wobble spread past the avatar box: a 90 dp box
                    // shows a wobble about 157 dp wide. It fades with the rest of the player info.
                    PlayerWobble(
                        color = playerColor,
                        Modifier
                            .align(Alignment.TopCenter)
                            .fillMaxSize()
                            .graphicsLayer(
                                scaleX = 1.75f,
                                scaleY = 1.75f,
                                alpha = resultsUiState.contentAlpha.value
                            )
                    )
                }

                // Avatar is called inside PlayerAvatarsScope, so it has that scope as its
                // receiver.
                with(playerAvatarsScope) {
                    val transition = rememberAvatarTransition(player, resultsUiState)
                    Avatar(
                        player = player,
                        transitionSpec = transition
                    )
                }

                val rankSize = when {
                    // Two-player games use larger badges, 36×42 dp for the winner and 33×38 dp for
                    // the other player. Larger games use 28×32 dp for rank 1 and 20×23 dp for the
                    // rest.
                    resultsUiState.playerCount == 2 -> if (player.rank == 1) Modifier.size(36.dp, 42.dp) else Modifier.size(33.dp, 38.dp)
                    player.rank == 1 -> Modifier.size(28.dp, 32.dp)
                    else -> Modifier.size(20.dp, 23.dp)
                }

                val rankAlignment = when {
                    // In two-player games the badges face outward. Player index 0 gets the
                    // bottom-left corner shifted 10 dp left, and the other player gets
                    // bottom-right shifted 10 dp right.
                    resultsUiState.playerCount == 2 -> if (player.index == 0) Alignment.BottomStart else Alignment.BottomEnd
                    else -> Alignment.BottomStart
                }

                val rankOffset = when {
                    resultsUiState.playerCount == 2 -> if (player.index == 0) -10.dp else 10.dp
                    else -> (-5).dp
                }

                PlayerRank(
                    player = player,
                    playerColor = playerColor,
                    textColor = textColor,
                    Modifier
                        .align(rankAlignment)
                        .then(rankSize)
                        .offset(rankOffset, 5.dp)
                        // Alpha for rank is animated with total player info alpha.
                        .alpha(resultsUiState.contentAlpha.value)
                )
            }
        }

        // A zIndex of -1 draws the info box beneath the avatar area above it. The box only takes
        // clicks once contentAlpha has reached exactly 1.
        PlayerInfoBox(
            player = player,
            gamePackage = gamePackage,
            state = resultsUiState,
            playerColor = playerColor,
            textColor = textColor,
            result = result,
            modifier = Modifier
                .width(infoBoxWidth)
                .graphicsLayer(alpha = resultsUiState.contentAlpha.value)
                .zIndex(-1f)
                .animateContentSize(),
            clickable = resultsUiState.contentAlpha.value == 1f,
            isGameWithAI = isGameWithAI
        )
    }
}

/**
 * Cosmetic box with rank and color.
 */
@Composable
fun PlayerRank(
    player: GameCardPlayer,
    playerColor: Color,
    textColor: Color,
    modifier: Modifier
) {
    Box(modifier, contentAlignment = Alignment.Center) {
        // Background
        Image(
            painter = painterResource(id = R.drawable.results_rank),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            colorFilter = ColorFilter.tint(playerColor)
        )
        // Cosmetic top of background
        Image(
            painter = painterResource(id = R.drawable.results_rank_top),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )

        // Timeout is checked first, so a timed-out player shows the timeout icon even if they also
        // quit or committed.
        when {
            player.isTimeout -> Icon(
                painter = painterResource(id = R.drawable.icon_timeout),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = textColor
            )

            // The rank number shows only for a player who committed and did not quit. A null rank
            // is shown as -1. Any other case falls through to the close icon.
            !player.quit && player.committed -> Text(
                text = stringResource(com.obledex.app.ui.foundation.R.string.integer_label, player.rank ?: -1),
                modifier = Modifier.offset(y = (-2).dp),
                color = textColor,
                style = EloTheme.typography.h6
            )

            else -> Icon(
                painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_close),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = textColor
            )
        }
    }
}
