/*
 * Shows a game card's results in Compose. It resolves a results view model from Koin using the
 * card's view model, actor, match context, result and players, collects that model's state, and
 * lays out a header, the per-player results, an optional WLT view and the result buttons. A
 * remembered ResultsUiState is shared by every child. A launched effect sets its allAvatarsMoved
 * flag and fades in its content alpha once the avatar shared transition has ended, and the header,
 * WLT, buttons and fireworks all read those values. Two players sit in one row; any other count
 * goes into a width-limited flow row ordered by rank. rememberPlayerColors pairs a text color with
 * the player's own color.
 */
package com.obledex.app.game.gamecardv2.ui.results

import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.utils.Disposable
import com.obledex.app.game.gamecardv2.ui.GameCardDefaults
import com.obledex.app.game.gamecardv2.ui.PlayerAvatarsScope
import com.obledex.app.game.gamecardv2.ui.LocalGameLogger
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.GameCardState
import com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel
import com.obledex.app.game.gamecardv2.viewmodel.ResultsViewModel
import com.obledex.app.game.gamecardv2.viewmodel.UserPlayer

import java.io.Closeable

import kotlin.comparisons.compareBy
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.delay

import org.koin.compose.currentKoinScope
import org.koin.core.parameter.parametersOf

@Composable
@OptIn(ExperimentalSharedTransitionApi::class)
internal fun GameCardResults(
    viewModel: GameCardViewModel,
    gameCardState: GameCardState.Results,
    playerAvatarsScope: PlayerAvatarsScope,
    boxWithConstraintsScope: BoxWithConstraintsScope,
) {
    val logger = LocalGameLogger.current
    // Resolves the results view model from the current Koin scope and disposes it when it leaves the composition
    val parameters = arrayOf<Any?>(
        viewModel,
        gameCardState.actor,
        gameCardState.matchContext,
        gameCardState.result,
        gameCardState.players
    )
    // The lambda is remembered once, so it keeps the parameter array from the first composition,
    // and so is the holder that it builds, so the results model is kept across recompositions.
    val parametersProvider = remember { { parametersOf(*parameters) } }
    // The Koin scope is a key of the remember below, so a different scope resolves a new results
    // model. That new model still receives the holder built in the first composition.
    val koinScope = currentKoinScope()
    // Remembered with no keys, so the holder is built once from the first composition's
    // parameters, and later changes to gameCardState never reach the results model.
    val parametersHolder = remember { parametersProvider() }
    // Resolves ResultsViewModel by class, with no qualifier, and passes the remembered holder as
    // its injection parameters.
    val resultsModel = remember(koinScope, parametersHolder) {
        koinScope.get<ResultsViewModel>(ResultsViewModel::class, null) { parametersHolder }
    }
    // Runs when resultsModel leaves the composition or is replaced. The model is disposed, closed,
    // or both, depending on which interfaces it implements, and runCatching catches and drops any
    // exception from either call.
    DisposableEffect(resultsModel) {
        onDispose {
            runCatching {
                (resultsModel as? Disposable)?.dispose()
                (resultsModel as? Closeable)?.close()
            }
        }
    }
    // Collecting the model's state flow recomposes this function on every emission, which drives
    // the slogan, WLT and button updates.
    val resultsState by resultsModel.state.collectAsState()
    // Remembered without keys, so the player count and the challenge flag come from the first
    // result only.
    val resultsUiState = remember {
        ResultsUiState(
            gameCardState.result.players.size,
            (gameCardState.result.challengeId != null)
        )
    }
    // This is true while the avatars are still moving through the shared transition. Because it is
    // a key of the effect below, the end of the transition restarts that effect.
    val isTransitionActive =
        with(playerAvatarsScope.sceneScope.sharedTransitionScope) { isTransitionActive }
    // While the transition is active, the effect ends after the delay without doing anything. The
    // rerun started by the transition ending is what reveals the content. If a key changes during
    // animateTo, the animation is cancelled, and the new run starts the animation again.
    LaunchedEffect(gameCardState.matchContext, isTransitionActive) {
        delay(10.milliseconds) // short pause before revealing the results content
        if (!isTransitionActive) {
            resultsUiState.allAvatarsMoved.value = true
            resultsUiState.contentAlpha.animateTo(1.0f)
        }
    }

    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        // The header animates toward 0 until a slogan exists and the avatars have moved, so a null
        // slogan keeps the header hidden.
        val resultsHeaderAlpha by animateFloatAsState(
            if (resultsState.slogan != null && resultsUiState.allAvatarsMoved.value) 1f else 0f,
            label = "ResultsAlpha"
        )
        ResultsHeader(
            resultsState.slogan, modifier = Modifier
                .align(Alignment.TopCenter)
                .alpha(resultsHeaderAlpha)
                .padding(top = 0.dp)
        )

        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The branch counts the result's players, but both layouts render
            // gameCardState.players.
            if (gameCardState.result.players.size == 2) {
                // In the two-player layout, a fixed 100dp gap plus two equal weights (above and
                // below the block) center the avatars lower on the card. The multiplayer layout
                // has a weight only above its block, which pushes it down onto the buttons.
                Spacer(Modifier.height(100.dp))
                Spacer(Modifier.weight(1f))
                TwoPlayerResults(gameCardState.players, resultsState, playerAvatarsScope, resultsUiState, gameCardState.matchContext.gamePackage)

                // Computed once; if any player is AI or Random, the WLT view is left out.
                val isAnyAi = remember {
                    gameCardState.players.any {
                        (it.player.type == PlayerType.AI) || (it.player.type == PlayerType.Random)
                    }
                }
                if (!isAnyAi) {
                    val wltPercentage = resultsState.wltPercentage
                    val wltAlpha by animateFloatAsState(
                        if (wltPercentage != null) 1f else 0f,
                        label = "WLT"
                    )
                    // Until the model supplies a percentage, 0.5f is passed while wltAlpha heads
                    // to 0. The final alpha is the shared fade times this one, for example 0.5 × 1
                    // = 0.5 midway through the content fade.
                    WLT(
                        gameCardState.players,
                        resultsState.playerResults,
                        wltPercentage ?: 0.5f,
                        Modifier
                            .padding(top = 20.dp)
                            .alpha(resultsUiState.contentAlpha.value * wltAlpha)
                    )
                }
                Spacer(Modifier.weight(1f))

            } else {
                Spacer(Modifier.weight(1f))
                MultiplayerResults(gameCardState.players, resultsState, playerAvatarsScope, resultsUiState, gameCardState.matchContext.gamePackage)
            }

            // isFullyVisible is true only once contentAlpha reaches exactly 1f, that is, after the
            // animateTo in the effect has finished.
            val isButtonActive = resultsUiState.infoBoxPage != null
            val isFullyVisible = resultsUiState.contentAlpha.value == 1f
            val modifier = Modifier
                .padding(top = 12.dp, bottom = 12.dp)
                .alpha(resultsUiState.contentAlpha.value)
            // Button events are passed straight to the results model's handleEvent.
            ResultsButtons(resultsState, isButtonActive, isFullyVisible, resultsModel::handleEvent, modifier)
        }
    }

    // Drawn in the outer constraints scope, outside the results Box, and started by the same
    // allAvatarsMoved flag as the header.
    boxWithConstraintsScope.FireWork(resultsUiState.allAvatarsMoved.value)
}

@Composable
private fun TwoPlayerResults(
    players: List<GameCardPlayer>,
    state: ResultsViewModel.State,
    playerAvatarsScope: PlayerAvatarsScope,
    resultsUiState: ResultsUiState,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier
) {
    // Players are placed in list order, 30dp apart and bottom-aligned. Each one's result is looked
    // up by its index into playerResults.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(30.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Bottom,
    ) { players.forEach { PlayerResult(it, resultsUiState, playerAvatarsScope, gamePackage, state.playerResults[it.index]) } }
}

@Composable
@OptIn(ExperimentalLayoutApi::class)
fun MultiplayerResults(
    players: List<GameCardPlayer>,
    state: ResultsViewModel.State,
    playerAvatarsScope: PlayerAvatarsScope,
    resultsUiState: ResultsUiState,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {

        // Three or four players get a 250dp row, which makes them wrap sooner than the 360dp row
        // used for any other count.
        val maxWidth = when (players.size) {
            3, 4 -> 250

            else -> 360
        }
        FlowRow(
            modifier = Modifier.width(maxWidth.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically)
        ) {
            // Sorts by rank ascending and, within a rank, puts the acting user first. sortedWith
            // is stable, so other ties keep their list order. With no remember keys, the order is
            // fixed at first composition.
            val orderedPlayers = remember {
                players.sortedWith(
                    compareBy<GameCardPlayer>(
                        { it.rank },
                        { if ((it is UserPlayer) && it.isActor) 0 else 1 }
                    )
                )
            }
            orderedPlayers.forEach { player ->
                PlayerResult(
                    player = player,
                    resultsUiState = resultsUiState,
                    playerAvatarsScope = playerAvatarsScope,
                    gamePackage = gamePackage,
                    result = state.playerResults[player.index],
                    maxAvatarSize = 56.dp,
                )
            }
        }
    }
}

/**
 * Returns a pair of the computed text color first and the player's own color second, recomputed
 * only when a different player is passed.
 */
@Composable
fun rememberPlayerColors(player: GameCardPlayer): Pair<Color, Color> {
    with(LocalContext.current) {
        return remember(player) {
            Color(GameCardDefaults.computeTextColor(this@with, player.color)) to Color(player.color)
        }
    }
}
