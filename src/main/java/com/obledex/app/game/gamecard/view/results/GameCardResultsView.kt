/*
 * Renders the end-of-game results as Compose content inside a bloc-driven view. The no-argument
 * Content collects the bloc and renders the latest Results. Its first render in the Initializing
 * stage records the game-of-the-week flag, moves to LayoutAvatars and decides whether the
 * newbie-quit screen replaces the default layout. Player states are built once from the views in
 * players, using measured avatar sizes and positions, and the content fades in only while the
 * stage is ShowAll.
 */
package com.obledex.app.game.gamecard.view.results

import android.content.Context
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.view.boundsInParent
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.gamecard.model.GameCardPlayer
import com.obledex.app.game.gamecard.view.GameCardPlayerView
import com.obledex.app.game.gamecard.view.GameCardPlayersView
import com.obledex.app.game.gamecard.view.computeTextColor
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterIsInstance

const val playerAvatarToInfoBoxOffset = 5f

class GameCardResultsView(context: Context) : AbstractBlocComposeView<GameCardState, Any>(context) {

	private val logger: Logger = EloLogger()
	private val resultsState = ResultsState(onEvent)

	internal var players: GameCardPlayersView? = null
	internal var marker: Marker? = null

	override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
		// This is 30 dp in pixels, e.g. 82.5 px at density 2.75. Returning false reports touches
		// in that strip as unhandled, so neither this view nor its children receive them.
		val y = 30 * context.resources.displayMetrics.density
		if (ev.x in 0.0..this.width.toDouble() && ev.y in 0.0..y.toDouble()) {
			// Touches in the top 30dp strip are not dispatched.
			return false
		}
		return super.dispatchTouchEvent(ev)
	}

	fun reset(callback: () -> Unit) {
		logger.debug { "reset: currentStage=${resultsState.stage::class.java.simpleName}" }
		val stage = resultsState.stage
		// In any other stage the callback is stored in a new Reset stage rather than called here.
		// While a Reset stage is already active, further calls do nothing and their callbacks are
		// not invoked here.
		if (stage == ResultsAnimationStage.Initializing ||
			stage is ResultsAnimationStage.LayoutAvatars ||
			stage is ResultsAnimationStage.Finished
		) {
			// Complete right away in these stages.
			callback()
		} else if (stage !is ResultsAnimationStage.Reset) {
			resultsState.stage = ResultsAnimationStage.Reset(stage.total, players, callback)
		}
	}

	/**
	 * Draws nothing; the no-argument Content collects the bloc and renders instead.
	 */
	@Composable
	override fun Content(state: GameCardState) = Unit

	@Composable
	override fun Content() {
		val currentBloc = bloc ?: return
		// Restarts when bloc changes. Non-Results states are filtered out, so the last Results
		// stays shown, and nothing renders before the first one arrives.
		val results = produceState<GameCardState.Results?>(null, currentBloc) {
			currentBloc.filterIsInstance<GameCardState.Results>().collect { value = it }
		}.value ?: return
		Content(results)
	}

	@Composable
	private fun Content(results: GameCardState.Results) {
		EloTheme {
			if (resultsState.stage is ResultsAnimationStage.Initializing) {
				resultsState.withGameOfTheWeek = results.matchContext.challengeId != null
				resultsState.stage = ResultsAnimationStage.LayoutAvatars(results.players.size, players)
				// The first player other than the actor.
				val opponent = results.players.find { it.userId != results.actorUserId }
				// Set only in a two-player game whose opponent quit and is Rookie or Newbie. A
				// null user yields a null level, which matches neither.
				resultsState.newbieQuit = opponent
					.takeIf {
						results.players.size == 2 && opponent?.quit == true && opponent.user?.experienceLevel.let {
							it == UserExperienceLevel.Rookie || it == UserExperienceLevel.Newbie
						}
					}
			}

			val playerStates = rememberPlayerStates(results)

			(resultsState.contentAlpha as MutableState<Float>).value = animateFloatAsState(
				targetValue = if (resultsState.stage is ResultsAnimationStage.ShowAll) 1f else 0f
			).value

			// Counts only players that got a state, which can be fewer than results.players.
			val is2Player = playerStates.size == 2
			val newbieQuit = resultsState.newbieQuit
			if (newbieQuit == null) {
				DefaultContent(playerStates, results, is2Player)
			} else {
				NewbieQuit(newbieQuit, playerStates, results.matchContext.gamePackage)
			}
		}
	}

	@Composable
	private fun DefaultContent(
		playerStates: List<PlayerState>,
		results: GameCardState.Results,
		is2Player: Boolean
	) {
		Box(Modifier, contentAlignment = Alignment.TopStart) {
			val playerState = remember(playerStates) {
				playerStates.find { it.player.userId == results.actorUserId }
			}
			// The glitter shows only when the actor finished first without quitting or timing out.
			if (playerState?.rank == 1 && playerState.player.quit.not() && !playerState.player.isTimeout) {
				CardGlitter(
					color = playerState.playerColor,
					modifier = Modifier
						.fillMaxSize()
						.alpha(resultsState.contentAlpha.value)
				)
			}

			Column(
				modifier = Modifier.fillMaxSize(),
				verticalArrangement = Arrangement.Center,
				horizontalAlignment = Alignment.CenterHorizontally
			) {
				ResultsHeader(
					results = results,
					modifier = Modifier
						.alpha(resultsState.contentAlpha.value)
						.padding(top = 0.dp)
				)
				if (is2Player) {
					TwoPlayerResults(results, playerStates, resultsState, Modifier.weight(1f))
				} else {
					MultiplayerResults(results, playerStates, resultsState, Modifier.weight(1f))
				}
				ResultsButtons(
					results = results,
					onEvent = onEvent,
					modifier = Modifier
						.padding(bottom = 12.dp)
						.alpha(resultsState.contentAlpha.value)
				)
			}
		}
	}

	@Composable
	private fun rememberPlayerStates(results: GameCardState.Results) = with(LocalDensity.current) {
		// Keyed only on this view, so later Results reuse the states built from the first one.
		// players must hold the bindings by then, and a player without a bound view is skipped.
		remember(this@GameCardResultsView) {
			buildList {
				results.players.forEachIndexed { index, player ->
					val playerView = players?.playerBindings?.get(index)?.gameCardPlayer
					if (playerView != null) {
						add(
							createPlayerState(
								index, player, playerView,
								results.playerResults[player.index],
								results.players.size, this@with
							)
						)
					}
				}
			}
		}
	}

	private fun createPlayerState(
		index: Int,
		player: GameCardPlayer,
		playerView: GameCardPlayerView,
		result: GameCardState.PlayerResult?,
		playerCount: Int,
		density: Density,
	): PlayerState {
		val avatarWidth = playerView.avatar.width
		val avatarSize = with(density) {
			// Width is 0 or less before layout. An error is logged and 58 dp is used, so the scale
			// below stays finite.
			if (avatarWidth <= 0) {
				val logger = "GameCardResultsView".EloLogger()
				val message = "avatar width is $avatarWidth"
				logger.error(Throwable(message)) { "avatar width is 0" }
				58.dp
			} else {
				avatarWidth.toDp()
			}
		}
		val avatarBounds = RectF()
		playerView.avatar.boundsInParent(avatarBounds, playerView.parent)
		val avatarTopLeft = Offset(avatarBounds.left, avatarBounds.top)
		// The scale is target dp over current dp. With a 58 dp avatar, a two-player winner gets 80
		// / 58 ≈ 1.38, the other player 69 / 58 ≈ 1.19, and anyone in a larger game 56 / 58 ≈
		// 0.97.
		val avatarScale = when {
			playerCount > 2 -> 56f
			result?.rank == 1 -> 80f
			else -> 69f
		} / avatarSize.value
		// A player with no result ranks last, equal to the player count.
		return PlayerState(
			index = index,
			player = player,
			playerView = playerView,
			result = result,
			avatarSize = avatarSize,
			avatarTopLeft = avatarTopLeft,
			avatarScale = avatarScale,
			textColor = Color(context.computeTextColor(player.color)),
			playerColor = Color(player.color),
			rank = result?.rank ?: playerCount
		)
	}

}
