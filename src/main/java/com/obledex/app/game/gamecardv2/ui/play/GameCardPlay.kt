/*
 * Renders the play phase of a game card. A top strip crossfades between the player avatars and
 * short-lived notification banners. Below it, a web view and info text appear once a match SDK
 * bridge exists. GameCardPlay gets the bridge from rememberMatchSdkBridge, whose result callback
 * writes the acknowledged Match into a state that later gates the busy overlay. One Animatable
 * alpha, driven by preparingResults and the shared transition, fades the players row and the
 * loaded content together. User actions go back to the view model through its handleEvent
 * reference.
 */
package com.obledex.app.game.gamecardv2.ui.play

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.BusyOverlay
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.feature.cardstack.ui.CardHeightClass
import com.obledex.app.feature.cardstack.ui.LocalCardStackState
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.game.gamecardv2.ui.GameCardCrossfade
import com.obledex.app.game.gamecardv2.ui.LocalGameLogger
import com.obledex.app.game.gamecardv2.ui.LogCompositions
import com.obledex.app.game.gamecardv2.ui.PlayerAvatarsScope
import com.obledex.app.game.gamecardv2.ui.SceneScope
import com.obledex.app.game.gamecardv2.ui.webview.GameCardWebView
import com.obledex.app.game.gamecardv2.viewmodel.GameCardEvent
import com.obledex.app.game.gamecardv2.viewmodel.GameCardState
import com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeInfoText

import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

@Composable
fun SceneScope.GameCardPlay(
	gameCardViewModel: GameCardViewModel,
	gameCardState: GameCardState.Play,
	playerAvatarsScope: PlayerAvatarsScope,
	boxWithConstraintsScope: BoxWithConstraintsScope,
	loading: MutableState<Boolean>,
) {
	LogCompositions("Play")
	// Keyed on the match context key, so a new match starts again with no acknowledged result.
	val state = remember(gameCardState.matchContext.key) { mutableStateOf<Match?>(null) }
	val contentAlpha = remember { Animatable(0f) }
	// Remembering the method reference keeps the callback identity stable, so the remember blocks
	// keyed on onEvent further down are not rebuilt on every recomposition.
	val onEvent = remember(gameCardViewModel) {
		gameCardViewModel::handleEvent
	}
	// Reading value here makes this composable recompose when the bridge becomes available. While
	// it is null, GameCardPlayLoaded is skipped and no notification text is produced.
	val matchSdkBridge =
		rememberMatchSdkBridge(gameCardState, onEvent, state).value
	val notificationText = rememberNotificationText(matchSdkBridge, gameCardState.withHints)
	val isTransitionActive = sharedTransitionScope.isTransitionActive

	// Restarts whenever either key changes. The short delay runs first, then the alpha animates to
	// 0 while results are being prepared or a shared transition is running, and otherwise to 1.
	// For example, when preparingResults turns true the content fades out.
	LaunchedEffect(gameCardState.preparingResults, isTransitionActive) {
		// Short delay before animating the content alpha.
		delay(10.milliseconds)
		contentAlpha.animateTo(
			targetValue = if (gameCardState.preparingResults || isTransitionActive)
				0f
			else
				1f,
		)
	}
	WrappedBox(
		modifier = Modifier.fillMaxSize()
	) {
		// The Expanded height class gets 40.dp of top padding; every other class gets 25.dp.
		val topPadding = when (LocalCardStackState.current.cardHeightClass) {
			CardHeightClass.Expanded -> 40.dp
			else -> 25.dp
		}
		GameCardCrossfade(
			targetState = notificationText.value,
			modifier = Modifier
				.fillMaxWidth()
				.align(Alignment.TopCenter)
				.padding(top = topPadding)
		) {
			// Null means no notification is currently shown, so the players row is displayed. A
			// non-null text replaces that row until it is cleared again.
			if (it == null) {
				Players(
					matchContext = gameCardState.matchContext,
					players = gameCardState.players,
					playerAvatarsScope = playerAvatarsScope,
					boxWithConstraintsScope = boxWithConstraintsScope,
					contentAlphaState = contentAlpha,
				)
			} else {
				Box(
					modifier = Modifier
						.padding(top = 10.dp)
						.fillMaxWidth()
						.padding(horizontal = 15.dp)
						.height(44.dp)
						.background(
							color = Color.Black.copy(alpha = 0.4f),
							shape = InfoTextShape
						)
						.padding(horizontal = 8.dp),
					contentAlignment = Alignment.Center,
				) {
					// Long notifications are cut to two lines with an ellipsis so they fit inside
					// the fixed 44.dp banner.
					Text(
						text = it,
						color = Color.White,
						textAlign = TextAlign.Center,
						overflow = TextOverflow.Ellipsis,
						maxLines = 2,
						style = EloTheme.typography.caption,
					)
				}
			}
		}
		if (matchSdkBridge != null) {
			GameCardPlayLoaded(
				matchSdkBridge,
				state,
				contentAlpha,
				gameCardState,
				gameCardViewModel,
				loading,
				Modifier.align(Alignment.BottomCenter)
			)
		}
	}
}

@Composable
private fun rememberNotificationText(
	matchSdkBridge: MatchSdkBridge?,
	hints: Boolean
): State<AnnotatedString?> {
	// Notifications are only collected when hints are enabled and a bridge exists. Otherwise the
	// returned state stays null, and the players row is always shown.
	return if (hints && matchSdkBridge != null) {
		produceState<AnnotatedString?>(
			initialValue = null,
			matchSdkBridge,
		) {
			// The producer is keyed on the bridge, so it restarts for a new bridge. Only info
			// texts at Notification level that carry non-null text get through.
			matchSdkBridge.state
				.filter {
					it.infoText?.level == SdkBridgeInfoText.Level.Notification
				}
				.mapNotNull {
					it.infoText?.text
				}
				.onEach {
					// The collector suspends here for five seconds, so each text stays visible
					// that long. A later notification is handled only after the current one has
					// been cleared.
					value = it
					delay(5.seconds)
					value = null
				}
				.launchIn(this)
		}
	} else remember { mutableStateOf<AnnotatedString?>(null) }
}

@Composable
private fun GameCardPlayLoaded(
	matchSdkBridge: MatchSdkBridge,
	state: MutableState<Match?>,
	contentAlpha: Animatable<Float, AnimationVector1D>,
	gameCardState: GameCardState.Play,
	gameCardViewModel: GameCardViewModel,
	loading: MutableState<Boolean>,
	modifier: Modifier = Modifier,
) {
	val onEvent = remember(gameCardViewModel) {
		gameCardViewModel::handleEvent
	}
	Box(
		modifier = modifier,
		contentAlignment = Alignment.TopStart,
	) {
		// The alpha is read from the shared Animatable, so the web view and info text fade in step
		// with the players row.
		Column(
			modifier = Modifier
				.alpha(contentAlpha.value)
			,
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start,
		) {
			// A full-width square web view for the match.
			GameCardWebView(
				gameCardState.matchContext,
				matchSdkBridge,
				Modifier
					.fillMaxWidth()
					.aspectRatio(1f),
				loading,
				null
			)
			GameCardInfoText(matchSdkBridge, gameCardState, onEvent)
		}
		// The overlay exists only after onAcknowledgeResult has stored a match. From then on, its
		// busy flag follows preparingResults.
		if (state.value != null) {
			BusyOverlay(
				busy = gameCardState.preparingResults,
				modifier = Modifier.matchParentSize(),
				color = Color.White,
				overlayColor = Color.Unspecified,
			)
		}
	}
}

@Composable
private fun GameCardInfoText(
	matchSdkBridge: MatchSdkBridge,
	gameCardState: GameCardState.Play,
	onEvent: (GameCardEvent) -> Unit
) {
	// The info text row is 64.dp high when the card is Expanded and 56.dp otherwise.
	val height = when (LocalCardStackState.current.cardHeightClass) {
		CardHeightClass.Expanded -> 64.dp
		else -> 56.dp
	}
	val lifecycleState = LocalCardState.current
	// derivedStateOf lets readers update only when the resumed flag itself changes, not on every
	// lifecycle change.
	val lifecycleResumed = remember {
		derivedStateOf {
			lifecycleState.lifecycle == EloLifecycle.State.Resumed
		}
	}
	// Acknowledged results from the info text become an AcknowledgeResults event for the view
	// model.
	MatchInfoText(
		matchSdkBridge = matchSdkBridge,
		userId = gameCardState.actor.userId,
		modifier = Modifier.height(height),
		isLifecycleResumed = lifecycleResumed,
		isPreparingResults = gameCardState.preparingResults,
		onAcknowledgeResults = remember(onEvent) {
			{ onEvent(GameCardEvent.AcknowledgeResults(it)) }
		}
	)
}

@Composable
private fun rememberMatchSdkBridge(
	gameCardState: GameCardState.Play,
	onEvent: (GameCardEvent) -> Unit,
	state: MutableState<Match?>,
): State<MatchSdkBridge?> {
	val logger = LocalGameLogger.current
	// Delegates to the overload that builds the bridge. A joined player is forwarded as a
	// PlayerJoined event, and an acknowledged match is logged and stored in the shared state.
	return rememberMatchSdkBridge(
		actorUserId = gameCardState.actor.userId,
		matchContext = gameCardState.matchContext,
		files = gameCardState.files,
		onPlayerJoined = remember(onEvent) {
			{ onEvent(GameCardEvent.PlayerJoined) }
		},
		onAcknowledgeResult = remember(logger, state) {
			{ match: Match ->
				logger.debug { "onAcknowledgeResults: $match" }
				// This write is what makes the BusyOverlay appear in GameCardPlayLoaded.
				state.value = match
			}
		},
	)
}

/**
 * A thin inline wrapper that passes every argument to Box unchanged.
 */
@Composable
private inline fun WrappedBox(
	modifier: Modifier = Modifier,
	alignment: Alignment = Alignment.TopStart,
	propagateMinConstraints: Boolean = false,
	content: @Composable() (BoxScope.() -> Unit)
) {
	Box(
		modifier = modifier,
		contentAlignment = alignment,
		propagateMinConstraints = propagateMinConstraints,
		content = content,
	)
}
