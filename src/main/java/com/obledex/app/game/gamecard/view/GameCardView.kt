/*
 * Renders one match as a card in a card stack. The bloc's GameCardState flows through `watcher`
 * and `onState`, the view model's chat state through `viewModelWatcher`, and the stack's child
 * state through `cardViewWatcher`. All three update the same shared bindings and fields. When the
 * state class changes, `switchState` first waits for the previous overlay to be removed, then sets
 * visibilities, then adds the overlay for the new state. While the card is Playing at a permitted
 * stack index, a `GameCardSdkBridge` carries messages between the web view and the game;
 * `disposeSdkBridge` tears it down whenever the card leaves that condition.
 */
package com.obledex.app.game.gamecard.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.buildSpannedString
import coil.size.Size
import coil.transform.RoundedCornersTransformation
import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.PoolMatchReward
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.Settings
import com.obledex.app.core.android.bloc.BlocDelegate
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.android.coil.Downsample
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.drawable.RoundRectDrawable
import com.obledex.app.core.android.lifecycle.LifecycleOwnerAware
import com.obledex.app.core.android.mvvm.lazyBinding
import com.obledex.app.core.android.transition.VisibilityTransitionManager
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.android.widget.BlocView
import com.obledex.app.core.android.widget.EloPlusBadgeView
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.id
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.components.cardstack.view.CardStackChildState
import com.obledex.app.core.components.cardstack.view.CardView
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.coroutines.JobDisposable
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.rx.AutoDisposeDelegate
import com.obledex.app.core.utils.CompositeDisposable
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.appendImage
import com.obledex.app.core.utils.launchWhenResumed
import com.obledex.app.game.R
import com.obledex.app.game.databinding.GameCardViewBinding
import com.obledex.app.game.gamecard.bloc.GameCardEvent
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.gamecard.view.invitation.GameCardInvitationView
import com.obledex.app.game.gamecard.view.offer.GameCardOfferView
import com.obledex.app.game.gamecard.view.playerjoined.GameCardPlayerJoinedView
import com.obledex.app.game.gamecard.view.results.GameCardResultsView
import com.obledex.app.game.gamecard.viewmodel.GameCardViewModel
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt
import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.view

internal class GameCardView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
) : CardView(context, attrs, defStyleAttr), KoinComponent, BlocView<GameCardState, Any>, Disposable {

	/**
	 * Replaced each time the match context or actor user changes. It is only non-null for actors
	 * whose experience level priority is below Default.
	 */
	private var manualHint: ManualHint? = null
	/**
	 * Logging marker built from the match context id. It is handed to the web view, the players
	 * view and each overlay view, and rebuilt whenever the view model or the match context
	 * changes.
	 */
	internal var marker: Marker? = null
	/**
	 * Holds at most one overlay. `showOverlayView` sets it, and `removeOverlayView` clears it
	 * before that overlay is destroyed.
	 */
	private var overlayView: BlocView<GameCardState, Any>? = null
	/**
	 * Exists only while the state is Playing and the card index permits a game. `disposeSdkBridge`
	 * also clears the web view's files.
	 */
	private var sdkBridge: GameCardSdkBridge? = null
	/**
	 * Only reassigned when the game id changes, so a new context for the same game leaves this
	 * pointing at the older instance. `updateVisibilities` compares this field by reference to
	 * decide the teaser.
	 */
	private var teaserShown: MatchContext? = null

	var viewModel: GameCardViewModel? = null
		set(value) {
			// Identity check, so reassigning the same view model does not tear down the bridge or
			// restart collection.
			if (field === value) {
				return
			}
			field = value
			if (value == null) {
				logger.debug(marker = marker) { "viewModel cleared" }
			}
			// Teardown runs before anything new is set up: bridge, then watcher memory, then the
			// previous collection job.
			disposeSdkBridge()
			viewModelWatcher.clear()
			disposable.clear()
			// If the new value has no current match id, the previous marker is kept.
			value?.gameContext?.currentMatchContext?.id?.let {
				marker = Marker(it)
				logger.debug(marker = marker) { "viewModel set" }
				binding.webView.setMarker(marker)
				binding.players.setMarker(marker)
			}
			// The unchecked cast assumes the view model's bloc emits GameCardState and accepts any
			// event.
			@Suppress("UNCHECKED_CAST")
			bloc = value?.bloc as Bloc<GameCardState, Any>?
			if (value != null) {
				// Without a lifecycle owner on the binding, view-model state is never collected.
				// The job is wrapped in `disposable` so that the next assignment or `dispose()`
				// cancels it.
				binding.lifecycleOwner?.lifecycle?.let { lifecycle ->
					val job = coroutineScope.launchWhenResumed(lifecycle, Dispatchers.Main) {
						value.state.collect { viewModelWatcher.render(it) }
					}
					disposable.add(JobDisposable(job))
				}
			}
		}

	internal val logger: Logger = EloLogger(LogLevel.Info)

	/**
	 * Holds only the view-model collection job. It is cleared on every view-model change and
	 * disposed in `dispose()`.
	 */
	private val disposable: CompositeDisposable = CompositeDisposable()
	private var newMessageDisposable: Disposable? by AutoDisposeDelegate()
	/**
	 * Resolved eagerly with Koin `get()` at construction, unlike the lazily injected fields below.
	 */
	private val settings: Settings = get()
	private val languageRepository: LanguageRepository by inject()
	internal val visibilities = VisibilityTransitionManager()
	/**
	 * Created on first access, which is when `initBinding` runs, exactly once.
	 */
	internal val binding: GameCardViewBinding by lazyBinding { initBinding(it) }
	internal val imageLoader: EloImageLoader by inject()
	private val colorScheme: ColorScheme by inject()
	/**
	 * The SupervisorJob keeps one failed child coroutine from cancelling the others. The scope
	 * lives until `dispose()`.
	 */
	private val coroutineScope: DisposableCoroutineScope = DisposableCoroutineScope(SupervisorJob() + CoroutineName("game_card_view"))

	/**
	 * A null value means there is no info text. Updates are filtered and debounced by the
	 * collector in `initBinding`.
	 */
	private val infoText = MutableStateFlow<InfoText?>(null)

	private val cardViewWatcher = ModelWatcher.Builder<CardStackChildState>().apply {
		// The bridge and the players view both receive every card-state change.
		watch({ cardState }) {
			sdkBridge?.onCardState(it)
			binding.players.setCardState(it)
		}
		// Index 0 is the front card. A change of position can grant or revoke the game, the teaser
		// and the title wording, so all of them are re-evaluated.
		watch({ index }) {
			// No game state has been rendered yet, so there is nothing to position.
			val self = watcher.currentModel ?: return@watch
			updateGameUrl()
			updateTeaser(self, it)
			renderTitle(self)
			// The menu and the title placeholder appear, at 55% alpha, only on the front card.
			if (it == 0) {
				binding.menuButton.animateVisibility(View.VISIBLE, alpha = .55f)
				binding.titlePlaceholder.animateVisibility(View.VISIBLE, alpha = .55f)
			}
			else {
				binding.menuButton.animateVisibility(View.GONE)
				binding.titlePlaceholder.animateVisibility(View.INVISIBLE)
			}
			renderChatButton(cardIndex = it)
		}
	}.build()

	internal val watcher = ModelWatcher.Builder<GameCardState>().apply {
		// Fires only when the match context differs, not on other state changes.
		watch({ this }, { a, b -> a.matchContext == b.matchContext }) {
			marker = Marker(it.matchContext.id)
			// `teaserShown` moves only to a context of a different game; same-game contexts leave
			// it unchanged.
			when {
				teaserShown?.gameId != it.matchContext.gameId -> teaserShown = it.matchContext
				else -> Unit
			}
			binding.webView.setMarker(marker)
			binding.players.setMarker(marker)
			logger.debug(marker = marker) { "match context changed" }
			with(it.matchContext) {
				binding.gameCardView.setBackgroundUri(gamePackage.backgroundUrl)
				binding.gameCardView.setCardBackgroundColor(gamePackage.backgroundColor)
			}
			// Reloads the splash image for the new game package at the card's current index.
			updateTeaser(it, binding.gameCardView.cardIndex)
		}
		// `renderTitle` also reads reward, actor user and card index. A change to only those does
		// not re-render the title here; the index watcher covers index changes.
		watch({ this }, { a, b ->
			a.matchContext == b.matchContext && a.players == b.players &&
				a.onlineStatus == b.onlineStatus && a.group == b.group
		}) {
			renderTitle(it)
		}
		watch({ reward }) {
			renderReward(it)
		}
		watch({ this }, { a, b -> a.matchContext == b.matchContext && a.actorUser == b.actorUser }) {
			// The old hint is disposed before a new one may be created, so two never coexist.
			manualHint?.dispose()
			manualHint = null
			val user = it.actorUser ?: return@watch
			// A null experience level maps to Int.MAX_VALUE, so such users get no hint. Only
			// priorities strictly below Default qualify.
			if ((user.experienceLevel?.priority ?: Int.MAX_VALUE) < UserExperienceLevel.Default.priority) {
				manualHint = ManualHint(
					this@GameCardView,
					coroutineScope,
					it.matchContext,
					user,
					get(),
				)
			}
		}
		watch({ this }, { a, b -> a.players == b.players && a.actorUser == b.actorUser }) {
			// False when the actor is null, is not among the players, or that player's `active`
			// flag is false.
			val isActive = it.players.firstOrNull { player ->
				player.userId == it.actorUser?.userId
			}?.active == true
			logger.debug { "players: isActive=$isActive, players=${it.players}" }
			binding.players.setModel(it)
			binding.webView.setPlayerActive(isActive)
		}
		watch({ onlineStatus }, byRef()) {
			binding.players.setOnlineStatus(it)
		}
		// These watchers run only while the state is Playing.
		childWatchers[GameCardState.Playing::class.java] = ModelWatcher.Builder<GameCardState.Playing>().apply {
			// This only creates a bridge when none exists, so new files arriving with a live
			// bridge do not rebuild it.
			watch({ this }, { a, b -> a.files == b.files }) {
				updateGameUrl(it)
			}
			watch({ connection }, byRef()) {
				binding.players.setConnection(it)
			}
			// Every new Playing instance is forwarded to the bridge, if one exists.
			watch({ this }, byRef()) {
				sdkBridge?.setPlayingState(it)
			}
		}.build()
	}.build()

	private val viewModelWatcher = ModelWatcher.Builder<GameCardViewModel.State>().apply {
		watch({ hasUnreadMessages }) {
			// The unread badge and the chat button are updated from the same flag.
			visibilities.visibility(
				binding.unreadMessagesBadge,
				visibility = if (it) View.VISIBLE else View.GONE,
			)
			renderChatButton(hasUnreadMessages = it)
		}
		watch({ newMessage }, byRef()) {
			onNewMessage(it)
		}
		watch({ chatIcon }) {
			// A non-null chat icon switches the button to the headphones drawable; null restores
			// the chat drawable.
			binding.chatButton.setImageResource(if (it != null) R.drawable.icon_headphones else R.drawable.icon_chat)
		}
	}.build()

	/**
	 * Delegates to BlocDelegate, passing the state watcher, a lifecycle supplier, `onState` as the
	 * state handler and `onClear` as the destroy callback.
	 */
	override var bloc: Bloc<GameCardState, Any>? by BlocDelegate(
		watcher,
		{ binding.lifecycleOwner?.lifecycle },
		{ onState(it) },
		onDestroy = { onClear() },
	)

	private fun initBinding(binding: GameCardViewBinding) {
		binding.players.setLifecycleOwner(binding.lifecycleOwner)
		// Tied to `coroutineScope`, so this collection survives view-model changes and stops only
		// in `dispose()`.
		coroutineScope.launch(Dispatchers.Main) {
			binding.gameCardView.childState.collect { cardViewWatcher.render(it) }
		}
		// Messages that arrive before a bridge exists, or after it is disposed, are logged and
		// dropped.
		binding.webView.setListener(object : GameCardWebView.Listener {
			override fun onMessage(message: String) {
				val sdkBridge = sdkBridge
				if (sdkBridge == null) {
					logger.warn(marker = marker) { "message received without sdk bridge" }
				}
				else {
					sdkBridge.onMessageFromWebView(message)
				}
			}

			override fun onError(message: String) {
			}
		})
		binding.progressBar.indeterminateDrawable = IndeterminateHorizontalProgressDrawable(context).also {
			it.setUseIntrinsicPadding(false)
		}
		binding.unreadMessagesBadge.isVisible = false
		binding.newMessageHint.isVisible = false
		// Tapping the title halves reuses the menu and chat handlers.
		binding.titleStart.setOnClickListener { viewModel?.onMenuButtonClicked() }
		binding.titleEnd.setOnClickListener { viewModel?.onChatButtonClicked() }
		binding.chatButton.setOnClickListener { viewModel?.onChatButtonClicked() }
		binding.menuButton.setOnClickListener { viewModel?.onMenuButtonClicked() }
		binding.gameButton.setOnClickListener {
			sdkBridge?.onGameButtonClicked()
		}
		binding.gameButton.scaleType = ImageView.ScaleType.FIT_XY
		binding.gameButton.visibility = View.GONE
		binding.infoText.setOnClickListener {
			// Prefers the bridge's match if it is finished, then the match held by an
			// AcknowledgeResult state. Without either, it triggers an advertisement and sends no
			// event.
			val match = sdkBridge?.currentState?.match?.takeIf {
				it.finished
			} ?: (bloc?.currentState as? GameCardState.AcknowledgeResult)?.match ?: run {
				get<Advertisement>().trigger()
				return@setOnClickListener
			}
			// This is the same bloc the view-model setter assigned to `bloc`.
			viewModel?.bloc?.add(GameCardEvent.AcknowledgeResult(match))
		}
		binding.infoTextBackground.setImageDrawable(
			RoundRectDrawable().also {
				// Opaque black drawn at alpha 102 of 255, about 40% opacity. The 12dp radius is
				// converted to pixels through display density.
				it.color = 0xFF000000.toInt()
				it.alpha = 102f.roundToInt()
				it.radius = context.resources.displayMetrics.density * 12f
			}
		)
		binding.infoTextBackground.visibility = View.GONE
		coroutineScope.launch(Dispatchers.Main) {
			// Values compare equal by text content and active flag, so a span-only change is not
			// re-rendered. Clearing to null waits 300ms and any text shows at once, so clearing
			// and then setting new text within that window never blanks the view.
			infoText
				.distinctUntilChanged { old, new ->
					old?.text?.toString() == new?.text?.toString() && old?.active == new?.active
				}
				.debounce { if (it == null) 300L else 0L }
				.collect {
					binding.infoText.text = it?.text
					updateVisibilities()
				}
		}
	}

	/**
	 * Runs when the bloc is destroyed. The overlay is removed without animation. The bridge is
	 * disposed without resetting the web view's files, unlike `disposeSdkBridge`.
	 */
	private fun onClear() {
		logger.debug(marker = marker) { "onClear" }
		binding.players.setModel(null)
		imageLoader.clear(binding.teaser)
		removeOverlayView(animate = false)
		sdkBridge?.dispose()
		sdkBridge = null
	}

	private fun updateGameUrl() {
		// Does nothing unless the last rendered state is Playing.
		updateGameUrl(watcher.currentModel as? GameCardState.Playing ?: return)
	}

	private fun updateGameUrl(current: GameCardState.Playing) {
		val oneWebViewOnly = settings.oneWebViewOnly
		val gameUrl = current.files.gameUrl
		val cardIndex = binding.gameCardView.cardIndex
		// With `oneWebViewOnly`, only index 0 may host the game; otherwise indices 0 and 1 may.
		// Example: index 1 with `oneWebViewOnly` true falls into the else branch and disposes the
		// bridge.
		if (cardIndex == 0 || cardIndex == if (oneWebViewOnly) 0 else 1) {
			logger.debug(marker = marker) { "updateGameUrl: cardIndex=$cardIndex, gameUrl=$gameUrl" }
			// An existing bridge is kept as it is.
			when (sdkBridge) {
				null -> createSdkBridge(current)
				else -> Unit
			}
		}
		else {
			logger.debug(marker = marker) { "updateGameUrl: cardIndex=$cardIndex, no game" }
			disposeSdkBridge()
			// With the game gone, the info text is cleared and the visibilities are recomputed for
			// the current state.
			renderInfoText(null)
			updateVisibilities(current)
		}
	}

	private fun disposeSdkBridge() {
		logger.debug(marker = marker) { "disposeSdkBridge" }
		sdkBridge?.dispose()
		sdkBridge = null
		// The web view loses its files and focus mode is switched off along with the bridge.
		binding.webView.setFiles(null)
		setCardFocusMode(false)
	}

	private fun createSdkBridge(current: GameCardState.Playing) {
		logger.debug(marker = marker) { "createSdkBridge" }
		// A previous bridge is disposed before the new one replaces it.
		sdkBridge?.dispose()
		val playerJoined = viewModel?.bloc?.playerJoined
		// Null when the bloc has no `playerJoined`, in which case the bridge gets no move sender.
		val onSendMoves: (suspend (List<Move>) -> Unit)? = playerJoined?.let { joined ->
			{ moves -> joined.sendMoves(current, moves) }
		}
		viewModel?.bloc?.playerJoined
		// The bridge is assigned and given the current card and playing state before the web view
		// receives files.
		sdkBridge = GameCardSdkBridge(
			this,
			current.matchContext,
			current.actorUser.userId,
			current.files,
			get(),
			get(),
			get(),
			onSendMoves,
			context,
			binding.gameCardView.cardState,
			get(),
		).apply {
			setPlayingState(current)
		}
		binding.webView.setFiles(current.files)
	}

	private fun updateTeaser(
		self: GameCardState,
		cardIndex: Int,
	) {
		// The splash image is loaded at half resolution for the two front positions. Cards further
		// back have their teaser cleared.
		when (cardIndex) {
			0, 1 -> imageLoader.load(
				context,
				self.matchContext.gamePackage.splashscreenUrl,
			) {
				transformations(
					Downsample(.5f),
				)
				target(binding.teaser)
			}
			else -> imageLoader.clear(binding.teaser)
		}
	}

	/**
	 * Coordinates all the relevant states, and updates the visibilities
	 * of all the relevant views.
	 */
	internal fun updateVisibilities(
		gameCardState: GameCardState? = watcher.currentModel,
		sdkBridgeState: SdkBridgeState? = sdkBridge?.currentState,
	) {
		logger.debug(marker = marker) { "updateVisibilities: gameCardState=$gameCardState, sdkBridgeState=$sdkBridgeState" }

		// Players stay hidden under the pre-match overlay states.
		when (gameCardState) {
			is GameCardState.Invitation,
			is GameCardState.Introduction,
			is GameCardState.PlayerJoined,
			is GameCardState.Offer -> binding.players.animateVisibility(View.INVISIBLE)
			else -> binding.players.animateVisibility(View.VISIBLE)
		}

		// While Playing, the web view is laid out but fully transparent until the bridge reports
		// GameReady.
		when (gameCardState) {
			is GameCardState.PreparingResults -> binding.webView.animateVisibility(View.VISIBLE)
			is GameCardState.Playing -> binding.webView.animateVisibility(
				View.VISIBLE,
				alpha = if (sdkBridgeState is SdkBridgeState.GameReady) 1f else 0f,
			)
			else -> binding.webView.animateVisibility(View.INVISIBLE)
		}

		val info = infoText.value
		// The background shows only for non-blank, active text. Inactive text keeps the info text
		// view itself visible but leaves the background invisible.
		val infoTextVisibility = if (!info?.text.isNullOrBlank() && info?.active == true) View.VISIBLE else View.INVISIBLE
		when (gameCardState) {
			is GameCardState.Playing -> {
				visibilities.visibility(binding.infoTextBackground, infoTextVisibility)
				visibilities.visible(binding.infoText)
			}
			is GameCardState.AcknowledgeResult -> {
				visibilities.visibility(binding.infoTextBackground, infoTextVisibility)
				visibilities.visible(binding.infoText)
				visibilities.gone(binding.gameButton)
			}
			is GameCardState.PreparingResults -> {
				visibilities.visibility(binding.infoTextBackground, infoTextVisibility)
				visibilities.visible(binding.infoText)
				visibilities.gone(binding.gameButton)
			}
			else -> {
				visibilities.invisible(binding.infoTextBackground, binding.infoText)
				visibilities.gone(binding.gameButton)
			}
		}

		// While Playing, the progress bar covers the wait for GameReady.
		when (gameCardState) {
			is GameCardState.Loading -> visibilities.visible(binding.progressBar)
			is GameCardState.Playing -> visibilities.visibility(
				binding.progressBar,
				if (sdkBridgeState is SdkBridgeState.GameReady) View.INVISIBLE else View.VISIBLE,
			)
			else -> visibilities.invisible(binding.progressBar)
		}

		// The teaser shows only when `teaserShown` is a different instance from this context and
		// the match has no moves. A current match that is not a Match counts as zero moves.
		val teaserVisibility = if (teaserShown !== gameCardState?.matchContext) {
			val moveCount = (gameCardState?.matchContext?.currentMatch as? Match)?.moves?.size ?: 0
			if (moveCount == 0) View.VISIBLE else View.GONE
		}
		else {
			View.GONE
		}
		// Showing the teaser is delayed by 500ms, while hiding it is immediate.
		val delay = if (teaserVisibility == View.VISIBLE) 500L else 0L
		when (gameCardState) {
			is GameCardState.Loading,
			is GameCardState.AcknowledgeResult -> {
				visibilities.visibility(
					binding.teaser,
					teaserVisibility,
					delay = delay,
				)
			}
			is GameCardState.Playing -> {
				visibilities.visibility(
					binding.teaser,
					when (sdkBridgeState) {
						is SdkBridgeState.GameReady -> View.GONE
						else -> teaserVisibility
					},
					delay = delay,
				)
			}
			else -> visibilities.gone(binding.teaser)
		}
	}

	/**
	 * Disposal state is tracked by the coroutine scope, which `dispose()` cancels.
	 */
	override fun isDisposed(): Boolean = coroutineScope.isDisposed()

	override fun dispose() {
		super.dispose()
		disposable.dispose()
		coroutineScope.dispose()
		// The guard keeps a repeated `dispose()` from stopping or destroying the web view twice.
		if (!binding.webView.isDestroyed) {
			binding.webView.stopLoading()
			binding.webView.destroy()
		}
	}

	override fun onDestroyed() {
		logger.debug(marker = marker) { "onDestroyed" }
		// Destruction from the card stack runs the full disposal.
		dispose()
	}

	private fun showOverlayView(
		blocView: BlocView<GameCardState, Any>
	) {
		logger.debug(marker = marker) { "showOverlayView" }
		// Every overlay must be a View; the cast throws otherwise.
		val view = blocView as View
		overlayView = blocView
		// Starts invisible so that `animateVisibility` can fade it in after it is added.
		view.visibility = View.INVISIBLE
		(blocView as? LifecycleOwnerAware)?.setLifecycleOwner(binding.lifecycleOwner)
		// The overlay renders the same bloc as the card.
		blocView.bloc = bloc
		// Zero size plus constraints to every parent edge makes the overlay fill the card in
		// ConstraintLayout.
		addView(view, lParams(0, 0) {
			startToStart = ConstraintLayout.LayoutParams.PARENT_ID
			endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
			topToTop = ConstraintLayout.LayoutParams.PARENT_ID
			bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
		})
		view.animateVisibility(View.VISIBLE)
	}

	private fun removeOverlayView(
		animate: Boolean = true,
		callback: (() -> Unit)? = null,
	) {
		// The callback is always invoked, immediately when there is no overlay to remove.
		val overlayView = overlayView ?: run {
			callback?.invoke()
			return
		}
		// The field is cleared before the animation, so a second call during the fade sees no
		// overlay and returns at once.
		this.overlayView = null
		if (animate) {
			hideOverlayView(overlayView as View) {
				removeView(overlayView)
				// The bloc is detached before `onDestroyed`, so the overlay stops receiving states
				// first.
				overlayView.bloc = null
				overlayView.onDestroyed()

				callback?.invoke()
			}
		}
		else {
			removeView(overlayView as View)
			overlayView.bloc = null
			overlayView.onDestroyed()

			callback?.invoke()
		}
	}

	private fun hideOverlayView(view: View, callback: () -> Unit) {
		// A results view is reset before it fades out; any other view just fades.
		when (view) {
			is GameCardResultsView -> view.reset {
				view.animateVisibility(
					View.GONE,
					onFinish = callback,
				)
			}
			else -> view.animateVisibility(
				View.GONE,
				onFinish = callback,
			)
		}
	}

	private suspend fun removeOverlayViewAndAwait(): String {
		// Suspends `switchState` until the overlay, including its hide animation, is gone.
		return suspendCoroutine { continuation ->
			removeOverlayView(animate = true) {
				continuation.resume("")
			}
		}
	}

	private suspend fun onState(
		state: GameCardState,
	) {
		val currentState = watcher.currentModel
		// Only a change of state class switches overlays. Example: Playing to Playing returns here
		// and is handled by the watchers, while Playing to AcknowledgeResult switches.
		if (currentState != null && currentState::class.java == state::class.java) {
			// no need to switch state
			return
		}
		switchState(state)
	}

	private suspend fun switchState(
		state: GameCardState,
	) {
		logger.debug(marker = marker) { "switchState: $state" }

		// Click handlers from an AcknowledgeResult state must not survive into the next state.
		binding.teaser.setOnClickListener(null)
		binding.root.setOnClickListener(null)
		removeOverlayViewAndAwait()
		// The new state is passed explicitly rather than read from the watcher.
		updateVisibilities(state)

		when (state) {
			is GameCardState.Offer -> {
				disposeSdkBridge()
				renderInfoText(null)
				showOverlayView(GameCardOfferView(context).also {
					it.marker = marker
				})
			}
			is GameCardState.Invitation -> {
				disposeSdkBridge()
				renderInfoText(null)
				showOverlayView(GameCardInvitationView(context).also {
					it.marker = marker
				})
			}
			is GameCardState.Introduction -> {
				disposeSdkBridge()
				renderInfoText(null)
				showOverlayView(GameCardIntroductionView(context).also {
					it.marker = marker
				})
			}
			is GameCardState.PlayerJoined -> {
				disposeSdkBridge()
				renderInfoText(null)
				showOverlayView(GameCardPlayerJoinedView(context).also {
					it.marker = marker
				})
			}
			is GameCardState.Loading -> {
				disposeSdkBridge()
				renderInfoText(null)
			}
			is GameCardState.Playing -> {
				disposeSdkBridge()
				renderInfoText(null)
			}
			is GameCardState.AcknowledgeResult -> {
				renderInfoText(context.getString(R.string.game_card_acknowledge_result), active = true)
				binding.teaser.setOnClickListener {
					bloc?.add(GameCardEvent.AcknowledgeResult(state.match))
				}
				binding.root.setOnClickListener {
					bloc?.add(GameCardEvent.AcknowledgeResult(state.match))
				}
			}
			is GameCardState.PreparingResults -> {
				// Auto-revenge matches show a different preparing message.
				val titleResId = when (state.matchContext.gameJson.autoRevenge) {
					true -> R.string.game_card_preparing_results_auto_revenge
					else -> R.string.game_card_preparing_results
				}
				renderInfoText(context.getString(titleResId), active = true)
			}
			is GameCardState.Results -> {
				renderInfoText(null)
				disposeSdkBridge()
				showOverlayView(GameCardResultsView(context).also {
					it.marker = marker
					// The results overlay is given the card's players view.
					it.players = binding.players
				})
			}
			is GameCardState.Error -> {
				disposeSdkBridge()
				renderInfoText(null)
				showOverlayView(GameCardErrorView(context).also {
					it.marker = marker
				})
			}
		}
	}

	private fun onNewMessage(
		message: ChatMessage?,
	) {
		// Chat hints appear only during play.
		when (watcher.currentModel) {
			is GameCardState.Playing -> Unit
			else -> return
		}
		// Only text messages become a hint. A null or non-text message restores the info text and
		// hides the hint.
		val shortMessage = message?.takeIf {
			it.type == MessageType.Text
		}
		visibilities.visibility(
			binding.infoText,
			if (shortMessage != null) View.INVISIBLE else View.VISIBLE,
		)
		visibilities.visibility(
			binding.newMessageHint,
			if (shortMessage != null) View.VISIBLE else View.GONE,
		)
		shortMessage ?: return
		binding.newMessageHint.text = shortMessage.trimmedText
		// If the sender has no player view, the hint text is set but not anchored.
		val playerBinding = binding.players.playerBindings.firstOrNull {
			it.viewModel?.userId == shortMessage.senderUserId
		} ?: return
		// The anchoring handle replaces the previous one in the delegated property.
		newMessageDisposable = binding.newMessageHint.anchorTo(playerBinding.root, Gravity.BOTTOM)
	}

	private fun withText(
		cardIndex: Int,
		match: MatchInput,
		@StringRes resId: Int,
		argument: Any? = null,
	): CharSequence {
		// The front card always shows "match n" for the current round, ignoring `resId`. Other
		// positions format `resId` with `argument`.
		return when (cardIndex) {
			0 -> {
				context.getString(R.string.game_card_header_match_n, match.round)
			}
			else -> {
				context.getString(resId, argument)
			}
		}
	}

	private fun withText(
		cardIndex: Int,
		match: MatchInput,
		callback: () -> CharSequence,
	): CharSequence {
		// Same rule as above, but the text is built lazily, so span work runs only when the card
		// is not in front.
		return when (cardIndex) {
			0 -> {
				context.getString(R.string.game_card_header_match_n, match.round)
			}
			else -> {
				callback()
			}
		}
	}

	/**
	 * Renders the card title
	 */
	internal fun renderTitle(
		gameCardState: GameCardState,
	) {
		val matchContext = gameCardState.matchContext
		val gameTitle = matchContext.gamePackage.name
		val match = matchContext.currentMatch
		val actorUser = gameCardState.actorUser
		val thisUserId = actorUser?.userId
		// The first player who is not the actor. With a null actor this is the first player whose
		// id is non-null.
		val firstOpponent = gameCardState.players.firstOrNull {
			it.userId != thisUserId
		}
		val creator = gameCardState.players.firstOrNull {
			it.userId == match.creatorId
		}
		val me = gameCardState.players.firstOrNull {
			it.userId == thisUserId
		}
		val reward = gameCardState.reward
		// Only other players count toward the online dot.
		val isAnyOnline = gameCardState.players.any {
			it.userId != thisUserId && gameCardState.onlineStatus[it.userId] is OnlineStatus.Online
		}
		// The first matching branch wins. Example: an offer that also carries a reward shows the
		// waiting-room subtitle, not the bonus.
		val (title, subtitle) = when {
			match is MatchOffer -> gameTitle to context.getString(R.string.game_card_header_waiting_room)
			reward != null -> gameTitle to context.getString(R.string.game_card_header_bonus, reward.count)
			// The actor is invited when they did not create the match and its acknowledgement
			// index is 0 or absent. The subtitle is empty when the creator is not among the
			// players.
			thisUserId != null && match.creatorId != thisUserId &&
				((match as? Match)?.acknowledgement?.index ?: 0) == 0 -> {
				context.getString(R.string.game_card_header_invitation) to when (val name = creator?.username) {
					null -> ""
					else -> context.getString(R.string.game_card_header_from, name)
				}
			}
			match.maxRounds != null -> gameTitle to context.getString(R.string.game_card_header_match_n_of_m, match.round, match.maxRounds)
			firstOpponent?.type == PlayerType.Wildcard -> gameTitle to context.getString(R.string.game_card_header_your_invitation)
			firstOpponent?.type == PlayerType.Random && (me?.player as? Player)?.committed == true -> gameTitle to context.getString(R.string.game_card_header_searching)
			firstOpponent?.type == PlayerType.Random -> gameTitle to withText(cardIndex, match, R.string.game_card_header_with_random)
			firstOpponent?.type == PlayerType.AI -> gameTitle to withText(cardIndex, match, R.string.game_card_header_with_coach)
			gameCardState.group?.name != null -> gameTitle to context.getString(R.string.game_card_header_in_group, gameCardState.group?.name)
			// Three, four and five players have their own strings; six or more all use the "six"
			// string.
			match.players.size >= 3 -> gameTitle to withText(cardIndex, match) {
				val template = context.getString(R.string.game_card_header_with_multi_template)
				val playerNames = SpannableStringBuilder().also {
					if (isAnyOnline) {
						val color = colorScheme.onlineColor
						val onlineIndicatorStart = it.length
						it.append("● ")
						// Colours only the "● " prefix. Inclusive-exclusive spans do not extend
						// over the name appended after it.
						it.setSpan(
							/* what = */ ForegroundColorSpan(color),
							/* start = */ onlineIndicatorStart,
							/* end = */ it.length,
							/* flags = */ Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
						)
					}
					it.append(
						when (match.players.size) {
							3 -> context.getString(R.string.game_card_header_three)
							4 -> context.getString(R.string.game_card_header_four)
							5 -> context.getString(R.string.game_card_header_five)
							else -> context.getString(R.string.game_card_header_six)
						}
					)
				}
				// `expandTemplate` substitutes the styled names for the template's ^1 placeholder.
				// SpannedString keeps the colour span.
				TextUtils.expandTemplate(template, SpannedString(playerNames))
			}
			firstOpponent?.username != null -> gameTitle to withText(cardIndex, match) {
				val template = context.getString(R.string.game_card_header_with_template)
				val playerNames = SpannableStringBuilder().also {
					if (isAnyOnline) {
						val color = colorScheme.onlineColor
						val onlineIndicatorStart = it.length
						it.append("● ")
						it.setSpan(
							/* what = */ ForegroundColorSpan(color),
							/* start = */ onlineIndicatorStart,
							/* end = */ it.length,
							/* flags = */ Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
						)
					}
					it.append(firstOpponent.username)
				}
				TextUtils.expandTemplate(template, SpannedString(playerNames))
			}
			else -> gameTitle to context.getString(R.string.game_card_header_match_n, match.round)
		}
		// While the stack animation tag is set, the start title is left alone; the subtitle is
		// always updated.
		if (binding.titleStart.getTag(R.id.card_stack_animation) == null) {
			binding.titleStart.text = buildSpannedString {
				append(title)
				val contentLanguage = match.settings?.get("contentLanguage") as? String
				// A flag is appended only when the match sets a content language and the actor
				// either speaks several languages or has a different first language.
				if (contentLanguage != null && actorUser != null &&
					(actorUser.languages.size > 1 || contentLanguage != actorUser.languages.firstOrNull())
				) {
					languageRepository.mapLanguages(listOf(contentLanguage)).firstOrNull()?.flagUri?.let {
						append(" ")
						val density = context.resources.displayMetrics.density
						// A 12dp-square flag, center-cropped with 2dp rounded corners.
						appendImage(
							imageLoader,
							context,
							it,
							Size(
								(12 * density).toInt(),
								(12 * density).toInt(),
							),
						) {
							transformations(CropTransformation.CENTER_CROP, RoundedCornersTransformation(
								radius = context.resources.displayMetrics.density * 2f
							))
						}
					}
				}
			}
		}
		binding.titleEnd.text = subtitle
	}

	internal fun renderInfoText(text: CharSequence?, active: Boolean = false) {
		// Null text stores null. An active flag defaults to false, which keeps the background
		// hidden.
		infoText.value = text?.let { InfoText(it, active) }
	}

	private fun renderReward(reward: PoolMatchReward?) {
		val childId = when (reward?.asset) {
			Asset.Jewel -> R.id.game_card_header_title_jewel
			Asset.Ticket -> R.id.game_card_header_title_ticket
			else -> null
		}
		// Skips the rebuild when the shown child already matches. Example: no reward and an empty
		// container gives null == null, so it returns.
		if (binding.reward.getChildAt(0)?.id == childId) {
			return
		}
		// The container is emptied first. For an unknown asset it stays empty, because the
		// `return` below adds nothing.
		binding.reward.removeAllViews()
		val child = when (reward?.asset) {
			Asset.Jewel -> context.view<ImageView> {
				id = R.id.game_card_header_title_jewel
				setImageResource(com.obledex.app.ui.assets.R.drawable.icon_gem)
			}.also {
				val density = it.context.resources.displayMetrics.density
				// The jewel icon is 21dp square with 4dp start and 2dp end margins.
				it.layoutParams = ViewGroup.MarginLayoutParams(
					(21 * density).toInt(),
					(21 * density).toInt(),
				).apply {
					marginStart = (4 * density).toInt()
					marginEnd = (2 * density).toInt()
				}
			}
			Asset.Ticket -> EloPlusBadgeView(context).also {
				it.id = R.id.game_card_header_title_ticket
				it.setText(R.string.elo_plus_ticket)
			}.also {
				val density = it.context.resources.displayMetrics.density
				it.layoutParams = ViewGroup.MarginLayoutParams(
					ViewGroup.MarginLayoutParams.WRAP_CONTENT,
					ViewGroup.MarginLayoutParams.WRAP_CONTENT,
				).apply {
					marginStart = (4 * density).toInt()
					marginEnd = (2 * density).toInt()
				}
				it.setPadding(
					(4 * density).toInt(),
					(2 * density).toInt(),
					(4 * density).toInt(),
					(2 * density).toInt(),
				)
			}
			else -> null
		} ?: return
		binding.reward.addView(child)
	}

	private fun renderChatButton(
		cardIndex: Int = cardViewWatcher.currentModel?.index ?: -1,
		hasUnreadMessages: Boolean = viewModelWatcher.currentModel?.hasUnreadMessages == true,
	) {
		when {
			// The chat button is visible on the front card or whenever messages are unread.
			cardIndex == 0 || hasUnreadMessages -> binding.chatButton.animateVisibility(
				View.VISIBLE,
				alpha = .55f,
			)
			else -> binding.chatButton.animateVisibility(View.GONE)
		}
	}

	/**
	 * `active` decides whether the dark background behind the text is shown.
	 */
	internal data class InfoText(
		val text: CharSequence,
		val active: Boolean,
	)
}
