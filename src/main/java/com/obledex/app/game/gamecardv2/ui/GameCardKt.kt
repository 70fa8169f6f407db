/*
 * Builds a game card screen from a view model's state. GameCard gets a GameCardModel and a
 * GameCardViewModel, collects the view model's state, and derives colors from the match's game
 * package. It passes colors, content color, online status and a logger tagged with the match
 * through composition locals. Inside a full-size BoxWithConstraints it stacks background, header,
 * the content for the current state, messages and a bottom progress bar. The bar follows a loading
 * flag that starts true and is cleared by HideLoadingEffect in most content states; Play receives
 * the flag instead.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.Ref
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.compose.ui.rememberOnlineStatus
import com.obledex.app.core.business.game.id
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.feature.cardstack.ui.LocalCardStackState
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.game.domain.models.GameCardModel
import com.obledex.app.game.gamecardv2.ui.matchoffer.GameCardMatchOffer
import com.obledex.app.game.gamecardv2.ui.play.GameCardPlay
import com.obledex.app.game.gamecardv2.ui.results.GameCardResults
import com.obledex.app.game.gamecardv2.viewmodel.GameCardState
import com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel
import com.obledex.app.game.gamecardv2.viewmodel.HeaderViewModel

/**
 * A compile-time constant: while false, LogCompositions remembers nothing and logs nothing.
 */
const val EnableDebugCompositionLogs = false

/**
 * Has no default, so reading it outside a provider throws; GameCard provides it before any of its
 * children read it.
 */
val LocalGameColors = staticCompositionLocalOf<GameColors> {
    error("game colors not set")
}

/**
 * The default logger lets the debug helpers run outside GameCard; inside GameCard it is replaced
 * by a logger carrying the match marker.
 */
val LocalGameLogger = staticCompositionLocalOf<Logger> {
    "GameCard".EloLogger()
}

/**
 * Keyed on gamePackage, so a new GameColors is built only when an unequal package arrives, not on
 * every recomposition.
 */
@Composable
fun rememberGameColors(gamePackage: GamePackage) =
    remember(gamePackage) {
        GameColors(
            content = Color(gamePackage.textColor),
            background = Color(gamePackage.backgroundColor),
            journey = Color(gamePackage.journeyColor),
            journeyHighlight = Color(gamePackage.journeyHighlightColor)
        )
    }

@Composable
fun LogCompositions(tag: String) {
    // Because the condition is a constant, the remembered counter is either always present or
    // always absent at this call site, so the composition's slot layout stays the same between
    // recompositions.
    if (EnableDebugCompositionLogs) {
        val compositions = remember { Ref(0) }
        val logger = LocalGameLogger.current
        // SideEffect runs only after a composition is applied, so the count covers applied
        // compositions; the third one logs "Compositions(tag): 3".
        SideEffect {
            compositions.value += 1
            val count = compositions.value
            logger.debug { "Compositions($tag): $count" }
        }
    }
}

@Composable
private fun LifecycleDebug() {
    val logger = LocalGameLogger.current
    val lifecycle = LocalCardState.current.lifecycle
    // Keyed on the lifecycle value, so one line is logged for each distinct lifecycle the card
    // enters.
    LaunchedEffect(lifecycle) {
        logger.debug { "OnLifecycle: $lifecycle" }
    }
}

@Composable
fun GameCard() {
    val model = viewModel<GameCardModel>()
    // The card model is passed as an argument, so the game view model is obtained for this
    // specific model.
    val gameViewModel = viewModel<GameCardViewModel>(arrayOf(model))
    val state by gameViewModel.state.collectAsState()
    val gamePackage = state.matchContext.gamePackage
    val colors = rememberGameColors(gamePackage)
    val cardState = LocalCardState.current
    // Copies the background color into the card state, so the card surface matches the game; it
    // runs again only when a new GameColors instance appears.
    LaunchedEffect(colors) {
        cardState.color.value = colors.background
    }
    val cardStackState = LocalCardStackState.current
    val onlineStatus = rememberOnlineStatus()

    val dismissed = state is GameCardState.Dismissed

    // The logger is rebuilt when matchContext changes, so its marker always carries the current
    // match id.
    val logger = remember(state.matchContext) {
        "GameCard".EloLogger(marker = Marker(state.matchContext.id))
    }

    // Keyed on the instance: when the model is replaced, "gameCard.dispose" is logged for the old
    // one before "gameCard.init" for the new one.
    DisposableEffect(model) {
        logger.debug { "gameCard.init" }
        onDispose {
            logger.debug { "gameCard.dispose" }
        }
    }

    DisposableEffect(gameViewModel) {
        logger.debug { "viewModel.init" }
        onDispose {
            logger.debug { "viewModel.dispose" }
        }
    }

    // Also runs on first composition, where it does nothing unless the state is already Dismissed;
    // after that it runs each time the flag changes.
    LaunchedEffect(dismissed) {
        if (dismissed) {
            cardStackState.removeCard(cardState.id)
        }
    }

    CompositionLocalProvider(
        LocalGameColors provides colors,
        LocalContentColor provides colors.content,
        LocalOnlineStatus provides onlineStatus,
        LocalGameLogger provides logger
    ) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize()
        ) {
            // Keyed on the constraints scope, so the size is logged again when that scope instance
            // changes.
            LaunchedEffect(this) {
                logger.debug { "card size: $maxWidth x $maxHeight" }
            }
            // This shadows the outer model; the header view model is built from the game view
            // model and shared by the header and the messages.
            val model = viewModel<HeaderViewModel>(arrayOf(gameViewModel))
            // Created without keys, so it starts true only on the first composition of this box
            // and is not reset here when the state changes.
            val loading = remember { mutableStateOf(true) }

            // Later children draw on top, so the order is background, header, content, messages,
            // then the progress bar.
            GameCardBackground(
                gamePackage = gamePackage,
                constraints = constraints,
                modifier = Modifier.fillMaxSize()
            )

            GameCardHeader(model, modifier = Modifier.align(Alignment.TopCenter))

            GameCardContent(state, gameViewModel, loading, this)

            GameCardMessages(model, Modifier.align(Alignment.TopCenter).padding(top = 30.dp))

            if (loading.value) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .height(6.dp),
                    color = LocalGameColors.current.journeyHighlight
                )
            }
        }
    }
}

@Composable
private fun HideLoadingEffect(loading: MutableState<Boolean>) {
    // Keyed on the same MutableState, so it clears the flag once each time the calling branch
    // enters composition.
    LaunchedEffect(loading) {
        loading.value = false
    }
}

@Composable
private fun GameCardContent(
    state: GameCardState,
    model: GameCardViewModel,
    loading: MutableState<Boolean>,
    scope: BoxWithConstraintsScope
) {
    GameCardSceneHost(state) { targetState, playerAvatarsScope ->
        when (targetState) {
            is GameCardState.Loading -> {
                // No Op
            }

            is GameCardState.Error -> {
                HideLoadingEffect(loading)
                GameCardError(model, targetState)
            }

            is GameCardState.Introduction -> {
                HideLoadingEffect(loading)
                GameCardIntroduction(model, targetState, playerAvatarsScope)
            }

            is GameCardState.PlayerJoined -> {
                HideLoadingEffect(loading)
                GameCardPlayerJoined(
                    model, targetState, playerAvatarsScope, scope
                )
            }

            is GameCardState.MatchOffer -> {
                HideLoadingEffect(loading)
                GameCardMatchOffer(
                    model,
                    targetState.matchContext,
                    targetState.players,
                    playerAvatarsScope
                )
            }

            is GameCardState.PoolMatch -> {
                HideLoadingEffect(loading)
                GameCardPoolMatch(
                    model,
                    targetState.matchContext,
                    targetState.players,
                    playerAvatarsScope
                )
            }

            is GameCardState.Play -> {
                // Unlike the other branches, Play does not hide the loading bar here and gets the
                // flag itself.
                GameCardPlay(
                    model, targetState, playerAvatarsScope, scope, loading
                )
            }

            is GameCardState.NewbieQuit -> {
                HideLoadingEffect(loading)
                GameCardNewbieQuit(model, targetState)
            }

            is GameCardState.Results -> {
                HideLoadingEffect(loading)
                GameCardResults(model, targetState, playerAvatarsScope, scope)
            }

            else -> {
            }
        }
    }
}
