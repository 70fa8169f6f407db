/*
 * Connects a game card view to the SDK bridge. While the view's lifecycle owner is resumed, bridge
 * states are fed into a ModelWatcher, which drives focus mode, the game button image,
 * visibilities, the title and the info text. Bridge messages are evaluated as JavaScript in the
 * card's web view. The info text combines the bridge's own text with the card's Playing state, so
 * a change from either source re-renders it. When it is the opponent's turn, a delayed coroutine
 * may replace the text with a swipe-down hint and animate a pointer hand on the view overlay.
 */
package com.obledex.app.game.gamecard.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import androidx.core.view.isVisible
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.whenResumed
import coil.request.ImageRequest
import com.obledex.app.core.android.animation.Interpolators
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.gamepackage.api.GamePackageFiles
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.components.sound.SoundEngine
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.utils.lerp
import com.obledex.app.game.R
import com.obledex.app.game.dictionary.DictionaryRequestProcessor
import com.obledex.app.game.gamecard.bloc.GameCardBloc
import com.obledex.app.game.gamecard.bloc.GameCardEvent
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.sdkbridge.bloc.AbstractSdkBridge
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import splitties.resources.drawable
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.seconds

class GameCardSdkBridge(
	private val view: GameCardView,
	matchContext: AbstractMatchContext,
	actorUserId: String,
	files: GamePackageFiles,
	jsonUtils: JsonUtils,
	dictionaryRequestProcessor: DictionaryRequestProcessor,
	soundEngine: SoundEngine? = null,
	onSendMoves: (suspend (Match) -> Boolean)? = null,
	context: Context,
	cardState: CardState,
	buildConfig: EloBuildConfig,
) : AbstractSdkBridge(
	matchContext,
	actorUserId,
	files,
	jsonUtils,
	dictionaryRequestProcessor,
	soundEngine,
	onSendMoves,

	context,
	cardState,
) {
	private val logger = view.logger
	private val marker = view.marker

	/**
	 * Set by the card side; together with the current bridge state it is the second input to
	 * renderInfoText.
	 */
	internal var playingState: GameCardState.Playing? = null
		set(value) {
			if (field === value) return
			// Only re-render when the parts shown in the info text change
			val changed = field?.onlineStatus !== value?.onlineStatus ||
				field?.actorUser !== value?.actorUser ||
				field?.players !== value?.players
			field = value
			if (changed) renderInfoText(playing = value)
		}
	private var swipeHand: Drawable? = null
	private var animator: Animator? = null

	private val sdkBridgeWatcher: ModelWatcher<SdkBridgeState> = ModelWatcher.Builder<SdkBridgeState>().apply {
		// Fires only when the state switches to another subclass, not when a field changes within
		// the same subclass.
		watch({ it }, { before, after -> before.javaClass != after.javaClass }) {
			logger.debug(marker = marker) { "onSdkBridgeState: ${it.javaClass.simpleName}" }
			if (it is SdkBridgeState.AcknowledgeResult) {
				renderGameButton(null)
				view.setCardFocusMode(false)

				// The result is acknowledged after the button is hidden and focus mode is left.
				view.bloc?.add(GameCardEvent.AcknowledgeResult(it.match))
			} else {
				view.setCardFocusMode(false)
			}
			view.updateVisibilities(sdkBridgeState = it)
		}
		// The match is compared by reference, so every new Match instance re-renders the title.
		watch({ it.match }, byRef()) { match ->
			val gameCardState = view.watcher.currentModel
			gameCardState?.let(view::renderTitle)
			view.bloc?.run {
				val playerJoined = (this as? GameCardBloc)?.playerJoined
				// The player-joined event needs a GameCardBloc whose playerJoined applies to this
				// actor and match, and a match that is idle for the actor and not waiting on the
				// backend.
				if (match != null && playerJoined != null && playerJoined.applies(actorUserId, match)) {
					if (!match.waitingForBackendMove && !match.isActive(actorUserId)) {
						this.add(GameCardEvent.ShowPlayerJoined)
					}
				}
			}
		}
		watch({ it }, { before, after -> before.match !== after.match || before.infoText != after.infoText }) {
			renderInfoText(state = it)
		}
		// These watchers are registered under the BridgeReady class and read its fields.
		childWatchers[SdkBridgeState.BridgeReady::class.java] = ModelWatcher.Builder<SdkBridgeState.BridgeReady>().apply {
			watch({ it.alwaysSwipeWhenInactive }) {
				// A null flag counts as false.
				view.binding.webView.setSwipeWhenInactive(it ?: false)
			}
			watch({ it.button }) {
				renderGameButton(
					it?.image?.let {
						files.toUrl(files["assets/$it"])
					}
				)
			}
		}.build()
		childWatchers[SdkBridgeState.GameReady::class.java] = ModelWatcher.Builder<SdkBridgeState.GameReady>().apply {
			watch({ it.isFocusMode }) {
				view.setCardFocusMode(it)
				// Outside Live builds, the title placeholder turns red in focus mode.
				if (buildConfig.flavor != BuildFlavor.Live) {
					view.binding.titlePlaceholder.imageTintList = (if (it) Color.RED else Color.WHITE).toColorStateList()
				}
			}
			watch({ it.button }) {
				renderGameButton(
					it?.image?.let {
						files.toUrl(files["assets/$it"])
					}
				)
			}
		}.build()
	}.build()

	init {
		// Without a lifecycle owner, neither states nor messages are collected.
		view.binding.lifecycleOwner?.let {
			coroutineScope.launch(Dispatchers.Main) {
				// Bridge states are collected only while the lifecycle is resumed.
				it.lifecycle.whenResumed {
					collect { state -> sdkBridgeWatcher.invoke(state) }
				}
			}
			coroutineScope.launch(Dispatchers.Main) {
				messages.collect {
					view.binding.webView.evaluateJavascript(it)
				}
			}
		}
	}

	/**
	 * Holds the last rendered URL so that an identical repeat skips clearing and reloading the
	 * image.
	 */
	private var theButton: String? = null

	private fun renderGameButton(button: String?) {
		if (theButton == button) return
		theButton = button

		if (button == null) {
			view.imageLoader.clear(view.binding.gameButton)
			view.binding.gameButton.setImageDrawable(null)
			view.binding.gameButton.isClickable = false
			view.visibilities.gone(view.binding.gameButton)
			view.binding.infoText.gravity = Gravity.CENTER
		} else {
			// The error and fallback drawable follows the file name, so a URL ending in
			// "button_status_off.png" falls back to the bundled off image.
			val errorResId = if (button.endsWith("button_status_off.png")) R.drawable.button_status_off else R.drawable.button_status
			val request = ImageRequest.Builder(view.context)
				.data(button)
				.error(errorResId)
				.fallback(errorResId)
				.target(view.binding.gameButton)
				.build()
			view.imageLoader.imageLoader.enqueue(request)
			view.binding.gameButton.isClickable = true
			view.binding.infoText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
			view.visibilities.visible(view.binding.gameButton)
		}
	}

	private var job: Job? = null
	/**
	 * The defaults let the state trigger and the playingState setter each pass only their own
	 * argument.
	 */
	private fun renderInfoText(state: SdkBridgeState? = sdkBridgeWatcher.currentModel, playing: GameCardState.Playing? = this.playingState) {
		if (playing == null) return
		// Both inputs are needed, and only GameReady and BridgeReady states carry text to render.
		if (state == null || state !is SdkBridgeState.GameReady && state !is SdkBridgeState.BridgeReady) return

		val match = state.match
		val onlineStatus = playing.onlineStatus
		val actorUser = playing.actorUser
		val players = playing.players

		val waitingForBackendMove = match?.waitingForBackendMove ?: false

		// Prefers the actor's own active entry and otherwise takes the first active player.
		val activePlayer = match?.players
			?.firstOrNull { it.userId == actorUser.userId && it.active }
			?: match?.players?.firstOrNull { it.active }
		// The card-side player at the active player's index, looked up only to show that player's
		// status.
		val opponent = players.firstOrNull { activePlayer != null && it.index == activePlayer.index }
		val opponentStatus = onlineStatus[opponent?.userId]
		val turnLocal = activePlayer?.userId == actorUser.userId
		val unseenMoves = match != null && match.hasUnseenMoves

		val context = view.context
		val infoText = run {
			// The bridge text is kept on the local turn, with more than two players, with unseen
			// moves, for a Wildcard or AI turn, or when no opponent matched. In a two-player match
			// where a Random opponent is to move, the text says so.
			if (turnLocal || match?.players?.size ?: 0 > 2 || unseenMoves || activePlayer?.type == PlayerType.Wildcard || activePlayer?.type == PlayerType.AI || opponent == null) {
				state.infoText
			} else if (opponent.type == PlayerType.Random) {
				context.resources.getString(R.string.game_card_playing_opponent_is_random)
			} else if (opponentStatus is OnlineStatus.Online) {
				context.resources.getString(R.string.game_card_playing_opponent_is_online, opponent.username)
			} else if (opponentStatus is OnlineStatus.Active) {
				context.resources.getString(R.string.game_card_playing_opponent_is_active, opponent.username)
			} else {
				context.resources.getString(R.string.game_card_playing_opponent_is_offline, opponent.username)
			}
		}
		logger.debug(marker = marker) { "renderInfoText: activePlayer=$activePlayer; infoText=${state.infoText} -> $infoText" }

		// While the opponent moves in an unfinished match, the text animates only if its
		// background is visible and a backend move is pending.
		val animate = if (!turnLocal && (match == null || !match.finished)) {
			view.binding.infoTextBackground.isVisible && waitingForBackendMove
		} else {
			true
		}
		view.renderInfoText(infoText, animate = animate)

		// Cancelling the animator also runs its end listener, which removes the hand from the
		// overlay.
		if (state.infoText !== infoText || (match != null && match.finished) || turnLocal || waitingForBackendMove || unseenMoves) {
			this.job?.cancel()
			this.animator?.cancel()
			this.animator = null
			swipeHand = null
		}

		// The hint is scheduled only while opponent-status text is shown, nothing is pending or
		// unseen, the match is unfinished and the user's level is not Default.
		if (!turnLocal && !waitingForBackendMove && !unseenMoves && state.infoText !== infoText && actorUser.experienceLevel != UserExperienceLevel.Default && if (match != null && match.finished) false else true) {
			this.job = view.binding.lifecycleOwner?.lifecycle?.coroutineScope?.launchWhenResumed {
				// The hint waits 30 seconds for an online opponent and 7 seconds otherwise.
				val delay = if (opponentStatus is OnlineStatus.Online) 30.seconds else 7.seconds
				delay(delay)
				view.renderInfoText(view.context.getString(R.string.game_card_playing_swipe_down_card))
				swipeHand()?.let(view.overlay::add)
			}
		}
	}

	/**
	 * Builds the drawable and starts its animation once, then returns the cached drawable until
	 * the animation ends.
	 */
	private fun swipeHand(): Drawable? {
		if (swipeHand == null) {
			val drawable = view.context.drawable(R.drawable.ui_pointer_hand)
			if (drawable != null) {
				// The hand is 69×86 dp scaled by 0.6. At density 2 it is 138×0.6→83 wide and
				// 172×0.6→103 high.
				val width = (69 * view.context.resources.displayMetrics.density).toInt().times(0.6f).roundToInt()
				val height = (86 * view.context.resources.displayMetrics.density).toInt().times(0.6f).roundToInt()
				// Centers the hand horizontally: a 1080-wide view and width 83 give
				// 540−41.5=498.5→499.
				val x = view.width.times(0.5f).minus(width.times(0.5f)).roundToInt()
				val y = (5 * view.context.resources.displayMetrics.density).toInt()

				drawable.setBounds(x, y, x + width, y + height)
				val animator = ValueAnimator.ofFloat(0f, 1f)
				animator.addUpdateListener {
					val fraction = it.animatedValue as Float
					// Each pass slides the top edge from 5 dp to 100 dp.
					val y = lerp(y, (100 * view.context.resources.displayMetrics.density).toInt(), fraction)
					drawable.setBounds(x, y, x + width, y + height)
				}
				animator.addListener(object : Animator.AnimatorListener {
					override fun onAnimationStart(animation: Animator) {}
					override fun onAnimationCancel(animation: Animator) {}
					override fun onAnimationRepeat(animation: Animator) {}
					// This also runs after cancel, so the next swipeHand call starts over with a
					// new drawable.
					override fun onAnimationEnd(animation: Animator) {
						view.overlay.remove(drawable)
						swipeHand = null
						this@GameCardSdkBridge.animator = null
					}
				})
				animator.interpolator = Interpolators.EASE_IN_EASE_OUT
				animator.duration = 2_000L
				// Two repeats give three 2-second passes, about 6 seconds in all.
				animator.repeatCount = 2
				animator.start()
				this.animator = animator
			}
			// If the resource fails to load, this stays null and nothing is added to the overlay.
			this.swipeHand = drawable
		}
		return swipeHand
	}

	/**
	 * Stops the pending hint, detaches the watcher so no later state renders, and hides the
	 * button.
	 */
	override fun dispose() {
		super.dispose()
		job?.cancel()
		sdkBridgeWatcher.clear()
		renderGameButton(null)
		swipeHand?.let(view.overlay::remove)

		animator?.cancel()
	}
}
