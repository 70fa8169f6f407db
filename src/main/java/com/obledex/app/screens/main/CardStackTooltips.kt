/*
 * Shows a one-time hint over the second card of a card stack to Rookie and Newbie users, or to
 * anyone in debug mode. create decides whether an instance is built at all. The init block starts
 * the bloc, and onStart turns the actor user and the active match into TopCardMatchChanged events,
 * while onCardsUpdated feeds in CardsUpdated. Each of these events merges into State and then runs
 * evaluate, which may call show. show lays the tooltip over the window, keeps it anchored to the
 * card while the card moves, stores the shown flag, and dismisses after 10 seconds or on the first
 * touch. Dismissing removes the overlay and disposes the whole bloc.
 */
package com.obledex.app.screens.main

import android.view.View
import android.view.ViewTreeObserver
import com.obledex.app.core.utils.Disposable
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.obledex.app.core.Settings
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.components.cardstack.view.CardStackView
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.feature.legacy.R
import com.obledex.app.game.databinding.ActiveMatchTooltipBinding
import com.obledex.app.game.gamecard.model.getGameCard
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.transformLatest

/**
 * Calls action whenever the view's x or y differs from the last values seen in a pre-draw pass.
 * Both start as null, so the first draw always fires. invalidate asks for a draw so that the first
 * check happens soon.
 */
private fun View.doOnPositionChanged(
    invalidate: Boolean = true,
    action: () -> Unit
): Disposable {

    val observer = viewTreeObserver
    var previousX: Float? = null
    var previousY: Float? = null

    val listener = object : ViewTreeObserver.OnPreDrawListener {

        override fun onPreDraw(): Boolean {
            if (previousX != x || previousY != y) {
                previousX = x
                previousY = y
                action()
            }
            // Returning true lets the pending draw go ahead.
            return true
        }
    }
    observer.addOnPreDrawListener(listener)
    if (invalidate) {
        invalidate()
    }

    return object : Disposable {

        override var isDisposed: Boolean = false

        override fun dispose() {
            // Makes any repeated dispose call a no-op.
            if (isDisposed) return
            isDisposed = true
            // The captured observer may be dead by now; fall back to the view's current one
            if (observer.isAlive) {
                observer.removeOnPreDrawListener(listener)
            } else {
                viewTreeObserver.removeOnPreDrawListener(listener)
            }
        }
    }
}

/**
 * When debug is true, the experience-level limit in onStart and the already-shown and level checks
 * in create are all skipped.
 */
class CardStackTooltips(
    private val cardStackView : CardStackView,
    private val topCardMatchManager: TopCardMatchManager,
    private val actorManager: ActorManager,
    private val settings: Settings,
    private val debug: Boolean
) : Bloc<CardStackTooltips.State, CardStackTooltips.Event>(State()) {

    /**
     * evaluate reads all three fields together: the actor's id for the turn check, the latest
     * active match, and the current stack models.
     */
    data class State(
        val actorUserId: String = "",
        val topCardMatch: TopCardMatch? = null,
        val cards: List<CardModel> = listOf()
    )

    sealed class Event {
        /**
         * mapEventToState sends this event to its else branch, so it emits nothing there.
         */
        data class UpdateState(override val callback: suspend (State) -> State) : Event(), UpdateStateEvent<State>
        data class TopCardMatchChanged(val topCardMatch: TopCardMatch?) : Event()
        data class CardsUpdated(val cardModels: List<CardModel>) : Event()
    }

    override fun mapUpdateStateEvent(callback: suspend State.() -> State): Event =
        Event.UpdateState(callback)

    val logger = EloLogger()

    /**
     * While this is non-null, evaluate returns early, so a new show is not started on top of one
     * already scheduled.
     */
    private var tooltipJob : Job? by AutoCancelJobDelegate()

    init {
        // Starting in init means onStart runs as soon as the object is built.
        start()
    }

    /**
     * Re-acts only when the experience level changes. The chain ends at the first level that is
     * not Rookie or Newbie, unless debug is on. Each accepted user stores its id and then switches
     * to collecting the active match.
     */
    override fun onStart() {
        coroutineScope.launch {
            actorManager.actorUser
                .filterNotNull()
                .distinctUntilChangedBy { user -> user.experienceLevel }
                .takeWhile { user ->
                    if (debug) {
                        return@takeWhile true
                    }
                    return@takeWhile when (user.experienceLevel) {
                        UserExperienceLevel.Rookie, UserExperienceLevel.Newbie -> true
                        else -> false
                    }
                }
                .transformLatest { user ->
                    updateState { it.copy(actorUserId = user.userId) }
                    // transformLatest cancels this collection when a newer user comes through.
                    emitAll(topCardMatchManager.activeMatch)
                }
                .collect {
                    add(Event.TopCardMatchChanged(it))
                }
            // Runs once the chain above completes, for example after takeWhile meets a higher
            // level, so the bloc shuts itself down.
            dispose()
        }
    }

    /**
     * evaluate gets newState directly, so it sees the merged values no matter when currentState
     * picks them up.
     */
    override fun CoroutineScope.mapEventToState(event: Event): Flow<State> =
        when (event) {
            is Event.TopCardMatchChanged -> flow {
                val newState = currentState.copy(topCardMatch = event.topCardMatch)
                emit(newState)
                evaluate(newState)
            }
            is Event.CardsUpdated -> flow {
                val newState = currentState.copy(cards = event.cardModels)
                emit(newState)
                evaluate(newState)
            }
            else -> emptyFlow()
        }

    /**
     * Entry point for the owner of the stack to report a new card list.
     */
    fun onCardsUpdated(cardModels: List<CardModel>) {
        add(Event.CardsUpdated(cardModels))
    }

    /**
     * A tooltip needs an active card that is not waiting for a backend move, at least two cards,
     * an unfinished match, and topCardMatch.isActive(actorUserId) being false. With one card, or
     * while a tooltip job exists, nothing happens.
     */
    private fun evaluate(state: State) {
        val topCardMatch = state.topCardMatch
        if (topCardMatch == null || tooltipJob != null) {
            return
        }

        if (topCardMatch.cardState == CardState.Active &&
            !topCardMatch.waitingForBackendMove &&
            state.cards.size > 1 &&
            !topCardMatch.match.finished &&
            !topCardMatch.isActive(state.actorUserId)
        ) {
            // Index 1 is the second card, and the size > 1 check above guarantees that it exists.
            val cardModel = state.cards[1]
            if (getGameCard(cardModel) != null) {
                // Without a visible child at position 1, no job is set, so a later event can try
                // again.
                val view = cardStackView.visibleChild(1) ?: return
                show(view)
            }
        }
    }

    private fun show(gameCardView: View) {
        logger.debug { "show" }

        // Runs on Main because it inflates and attaches views; the 300 ms delay comes before
        // anything appears.
        tooltipJob = coroutineScope.launch(Dispatchers.Main) {
            delay(300.milliseconds)
            ActiveMatchTooltipBinding
                .inflate(cardStackView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .run {
                    val tooltip = activeMatchTooltip
                    // If the root is not a ViewGroup, the coroutine ends without showing anything.
                    val root = cardStackView.rootView as? ViewGroup ?: return@launch

                    // The full-size overlay that carries the tooltip and receives touch-downs for
                    // dismissal.
                    val touchView = TouchView(root.context)

                    val maxIndex = cardStackView.layout.maxIndex
                    // An empty stack layout (maxIndex 0) gets a 3 dp gap and the first text;
                    // anything else gets 12 dp and the second text. At density 2.75, 12 dp becomes
                    // 33 px and 3 dp becomes 8 px after truncation.
                    val anchorMargin = if (maxIndex == 0) 3f else 12f
                    val displayMetrics = cardStackView.context.resources.displayMetrics
                    val tooltipAnchorMargin = (anchorMargin * displayMetrics.density).toInt()
                    val gravity = Gravity.BOTTOM

                    tooltip.text =
                        if (maxIndex == 0) {
                            cardStackView.resources.getString(R.string.cardstack_next_match_tooltip_1)
                        } else {
                            cardStackView.resources.getString(R.string.cardstack_next_match_tooltip_2)
                        }

                    // Starting invisible lets animateVisibility fade it in after it has been
                    // attached.
                    tooltip.visibility = View.INVISIBLE
                    // 200 dp maximum width, 12 dp corner radius and 15 dp elevation, each
                    // converted to pixels with the screen density.
                    tooltip.maxWidth = (200 * root.context.resources.displayMetrics.density).toInt()
                    tooltip.cornerRadius = root.context.resources.displayMetrics.density * 12f
                    tooltip.elevation = root.context.resources.displayMetrics.density * 15f
                    tooltip.blurRadius = null
                    // Outlining from the background makes the elevation shadow follow the
                    // background's shape.
                    tooltip.outlineProvider = ViewOutlineProvider.BACKGROUND
                    touchView.addView(
                        tooltip,
                        ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    )
                    root.addView(
                        touchView,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    )
                    tooltip.animateVisibility(View.VISIBLE)

                    var lastX: Float? = null
                    var lastY: Float? = null

                    // Re-anchors the tooltip to the card only when the card's x or y has changed
                    // since the last frame, not on every draw.
                    val globalLayoutListener = ViewTreeObserver.OnPreDrawListener {
                        val currentX = gameCardView.x
                        val currentY = gameCardView.y
                        if (lastX != currentX || lastY != currentY) {
                            lastX = currentX
                            lastY = currentY
                            tooltip.anchorInWindow(gameCardView, gravity, tooltipAnchorMargin)
                        }
                        true
                    }

                    val observer = gameCardView.viewTreeObserver
                    observer.addOnPreDrawListener(globalLayoutListener)
                    (gameCardView as View).invalidate()

                    // This subscription only removes the listener registered above, falling back
                    // to the view's current observer if the captured one is dead.
                    val subscription = gameCardView.doOnPositionChanged(observer, globalLayoutListener)

                    // An already detached tooltip has its listener removed at once. Otherwise
                    // removal waits for detachment, and the attach listener unregisters itself
                    // first so it runs only once.
                    if (!ViewCompat.isAttachedToWindow(tooltip)) {
                        logger.debug { "onDetach" }
                        subscription.dispose()
                    } else {
                        tooltip.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {}
                            override fun onViewDetachedFromWindow(v: View) {
                                tooltip.removeOnAttachStateChangeListener(this)
                                logger.debug { "onDetach" }
                                subscription.dispose()
                            }
                        })
                    }

                    // Cancelling tooltipJob also stops the 10-second wait below, so the timed
                    // dismiss does not run a second time.
                    touchView.onTouched = {
                        subscription.dispose()
                        tooltipJob?.cancel()
                        dismiss(tooltip = this, touchView = touchView, rootView = root)
                    }

                    // Stored at display time, so create returns null for later instances.
                    settings.putBoolean(SettingsProperty, true)

                    // Automatic dismissal after 10 seconds if nothing is touched first.
                    delay(10.seconds)

                    subscription.dispose()
                    dismiss(tooltip = this, touchView = touchView, rootView = root)
                }
        }
    }

    /**
     * Animates the tooltip to GONE and only then removes the overlay and disposes the bloc, so
     * this instance ends after one display.
     */
    internal fun dismiss(tooltip: ActiveMatchTooltipBinding, touchView: TouchView, rootView: ViewGroup) {
        logger.debug { "dismiss" }

        tooltip.activeMatchTooltip.animateVisibility(
            visibility = View.GONE,
            onFinish = {
                rootView.removeView(touchView)
                dispose()
            }
        )
    }

    override fun dispose() {
        super.dispose()
        logger.debug { "dispose" }
    }

    /**
     * Calls onTouched only on ACTION_DOWN, then returns FrameLayout's own handling result, so the
     * touch is consumed only if that handling consumes it.
     */
    internal class TouchView(context: Context) : FrameLayout(context) {
        var onTouched: () -> Unit = {}
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                onTouched()
            }
            return super.onTouchEvent(event)
        }
    }

    companion object {
        /**
         * The key show writes and create reads, so the tooltip is shown once.
         */
        private const val SettingsProperty = "second_game_card_tooltip_showed"

        /**
         * Returns null if the flag is already set, or if a known actor user is above Newbie, in
         * which case the flag is also set. A null actor user still gets an instance. In debug both
         * checks are skipped.
         */
        fun create(
            settings: Settings,
            cardStackView : CardStackView,
            topCardMatchManager: TopCardMatchManager,
            actorManager: ActorManager,
            debug: Boolean
        ): CardStackTooltips? {
            if (!debug) {
                val onboardingShowed = settings.getBoolean(SettingsProperty)
                if (onboardingShowed) {
                    // already Showed tooltip
                    return null
                }
                val actorUser = actorManager.actorUser.value
                if (actorUser != null &&
                    actorUser.experienceLevel != UserExperienceLevel.Rookie &&
                    actorUser.experienceLevel != UserExperienceLevel.Newbie
                ) {
                    // In regular experience level, prevent shows tooltip
                    settings.putBoolean(SettingsProperty, true)
                    return null
                }
            }

            return CardStackTooltips(
                settings = settings,
                cardStackView = cardStackView,
                topCardMatchManager = topCardMatchManager,
                actorManager = actorManager,
                debug = debug
            )
        }
    }

}

// Disposing the returned subscription removes the pre-draw listener again.
private fun View.doOnPositionChanged(
    observer: ViewTreeObserver,
    listener: ViewTreeObserver.OnPreDrawListener
): Disposable = object : Disposable {
    // Unlike the other overload, this one has no isDisposed guard, so each call tries the removal
    // again.
    override fun dispose() {
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(listener)
        } else {
            this@doOnPositionChanged.viewTreeObserver.removeOnPreDrawListener(listener)
        }
    }
}
