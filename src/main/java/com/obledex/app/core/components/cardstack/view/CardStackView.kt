/*
 * Shows a stack of card views, one per CardModel, and animates it between collapsed and expanded
 * as stackVisibility moves from 0 to 1. The stack order is kept in visibleItems, where index 0 is
 * the front card, and drawing order, per-card CardState, clipping and focus mode are all derived
 * from that list. Assigning items only marks an update as pending; requestUpdateItems applies it
 * by identity diffing once the view is attached, no card is dragged and the front card is not in
 * focus mode. Any change to the stack runs layoutUpdateCards, which posts one layoutCards pass per
 * animation frame. Touches go to CardStackTouchHandling, and onDestroyed must be called to release
 * cards and the coroutine scope.
 */
package com.obledex.app.core.components.cardstack.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.withSave
import androidx.core.math.MathUtils
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.core.utils.lerp
import com.obledex.app.ui.foundation.R
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import splitties.resources.drawable

/**
 * Cards are positioned only through translation, scale and clip bounds, while FrameLayout places
 * every child at the same origin.
 */
class CardStackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    companion object {
        const val SCROLL_STATE_IDLE = 0
        const val SCROLL_STATE_DRAGGING = 1
        const val SCROLL_STATE_SETTLING = 2
    }

    private val logger: Logger = EloLogger(CardStackSettings.logLevel)

    private val rect = Rect()

    /**
     * With a SupervisorJob, a failing card-state collector does not cancel the other cards'
     * collectors; the whole scope ends in onDestroyed.
     */
    internal val coroutineScope = DisposableCoroutineScope(SupervisorJob() + CoroutineName("card_stack_view"))
    private val touchHandling = CardStackTouchHandling(this)

    /**
     * Resolved from Koin while the view is being constructed, so a CardViewControllerFactory must
     * be registered before the view is inflated.
     */
    private val cardViewControllerFactory: CardViewControllerFactory = get()

    /**
     * The !! makes construction throw if the drawable cannot be loaded; its padding is read once
     * in init and its top padding offsets every shadow in drawChild.
     */
    private val cardShadow: Drawable = context.drawable(R.drawable.card_shadow)!!
    private val cardShadowPadding = Rect()

    /**
     * A StateFlow drops repeated equal values, so collectors of getState only see changes between
     * Collapsed, Settling and Expanded.
     */
    private val stateChannel = MutableStateFlow<CardStackViewState>(CardStackViewState.Collapsed)

    /**
     * Only vertical nested scrolls are accepted; the target and its flags live from
     * onNestedScrollAccepted until onStopNestedScroll.
     */
    private var scrollAxis = ViewCompat.SCROLL_AXIS_VERTICAL
    private var nestedScrollTarget: View? = null
    private var nestedScrollTargetIsBeingDragged = false
    private var nestedScrollTargetWasUnableToScroll = false

    /**
     * Cards stay at 0.9 until visibility reaches 0.8, then move toward 1.0 with the fraction (p -
     * 0.8) / 0.2; for example, p = 0.9 gives a fraction of 0.5.
     */
    private val scale: Float
        get() {
            val p = stackVisibility
            return if (p >= 0.8f) lerp(0.9f, 1.0f, (p - 0.8f) / 0.2f) else 0.9f
        }

    /**
     * A single Runnable instance is reused so that, together with layoutCardsRequested, at most
     * one pending frame callback exists.
     */
    private val layoutCardsRunnable = Runnable { layoutCards() }

    /**
     * Clamped to 0..1, and equal values are ignored so listeners and the state flow only see real
     * changes.
     */
    var stackVisibility: Float = 0f
        set(value) {
            val fixedValue = MathUtils.clamp(value, 0f, 1f)
            if (field == fixedValue) return
            updateBackgroundGradientAlpha(fixedValue)
            // Focus mode is only possible at exactly 1, so it is re-evaluated only when the old or
            // new value is 1; this must be computed before field is overwritten.
            val focusModeChanged = field == 1f || fixedValue == 1f
            field = fixedValue
            listener?.onVisibilityChanged(fixedValue)
            if (focusModeChanged) {
                updateFocusMode()
            }
            // Only the exact endpoints count as Expanded or Collapsed; for example, 0.999 still
            // reports Settling.
            val state = when (fixedValue) {
                1f -> CardStackViewState.Expanded
                0f -> CardStackViewState.Collapsed
                else -> CardStackViewState.Settling
            }
            stateChannel.value = state
        }
    /**
     * Read by updateItems to restart the expand animation after the card set changes; expand
     * clears it to null and sets it to true at once only when the stack is empty.
     */
    var isExpanded: Boolean? = null

    /**
     * While true, updateCardStackStates makes every card Inactive.
     */
    var pause = false
        set(value) {
            if (field == value) return
            field = value
            updateCardStackStates()
        }

    /**
     * The list is compared by reference, so a new list with equal contents counts as a change, but
     * mutating the same list instance does not trigger an update.
     */
    var items: List<CardModel>? = null
        set(value) {
            if (field === value) return
            field = value
            logger.debug { "setItems: ${value?.joinToString()}" }
            itemsPending = true
            requestUpdateItems()
        }

    /**
     * Set on every items assignment and cleared only when updateItems runs with that same list
     * reference.
     */
    private var itemsPending = false

    /**
     * Card views in stack order, index 0 being the front card; layoutUpdateCards requires it to
     * hold exactly the current child views.
     */
    private val visibleItems = ArrayList<View>()

    /**
     * Null until the first lifecycle event, which counts as not RESUMED, so every card stays
     * Inactive until the owner resumes.
     */
    private var lifecycleState: Lifecycle.State? = null
    private val lifecycleObserver: LifecycleObserver

    /**
     * Must be set before any card is added, because addCardView throws without an owner; the
     * observer moves from the old lifecycle to the new one.
     */
    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            if (field === value) return
            field?.lifecycle?.removeObserver(lifecycleObserver)
            field = value
            value?.lifecycle?.addObserver(lifecycleObserver)
        }

    /**
     * A newly set listener immediately receives the current visibility.
     */
    var listener: CardStackListener? = null
        set(value) {
            if (field === value) return
            field = value
            listener?.onVisibilityChanged(stackVisibility)
        }

    /**
     * Cards are as wide as the display and as tall as that width plus the header dimension.
     */
    val cardWidth: Int
    private val cardHeight: Int

    /**
     * Extra height added to each card's clip in layoutCards so it overlaps the card in front of it
     * by this many pixels.
     */
    private var cardOverlap: Int = 0
    private val cardTitleHeight: Int

    internal val animations: CardStackAnimations
    val layout: CardStackLayout

    private val backgroundGradient: CardStackViewBackgroundGradient

    fun getState(): Flow<CardStackViewState> = stateChannel

    init {
        // Drawing order must be enabled for getChildDrawingOrder to be used, and willNotDraw must
        // be false for onDraw to paint the gradient.
        setChildrenDrawingOrderEnabled(true)
        setWillNotDraw(false)

        cardWidth = resources.displayMetrics.widthPixels
        cardHeight = cardWidth + resources.getDimensionPixelSize(R.dimen.card_header_height)

        cardShadow.getPadding(cardShadowPadding)

        logger.debug { "cardsize: ${cardWidth}x$cardHeight" }

        var collapsedBottomOffset = 0
        var expandedBottomOffset = 0
        // Defaults of 8dp and 24dp apply when no attributes are given or an attribute is missing;
        // the offsets and the overlap default to 0.
        var collapsedHeight = context.dpToPx(8f)
        var cardTitleHeight = context.dpToPx(24f)

        if (attrs != null) {
            // The typed array is recycled in finally, so it is released even when reading an
            // attribute throws.
            context.theme.obtainStyledAttributes(attrs, R.styleable.CardStackView, defStyleAttr, 0).run {
                try {
                    collapsedBottomOffset = getDimensionPixelSize(R.styleable.CardStackView_collapsedBottomOffset, 0)
                    expandedBottomOffset = getDimensionPixelSize(R.styleable.CardStackView_expandedBottomOffset, 0)
                    collapsedHeight = getDimensionPixelSize(R.styleable.CardStackView_collapsedHeight, collapsedHeight)
                    cardTitleHeight = getDimensionPixelSize(R.styleable.CardStackView_cardTitleHeight, cardTitleHeight)
                    cardOverlap = getDimensionPixelSize(R.styleable.CardStackView_cardOverlap, 0)
                } finally {
                    recycle()
                }
            }
        }

        this.cardTitleHeight = cardTitleHeight

        // The callback retries any pending items update and lays the cards out again.
        animations = CardStackAnimations(this) {
            requestUpdateItems()
            layoutUpdateCards()
        }

        // Int.MAX_VALUE is only the initial container height; onSizeChanged replaces it with the
        // measured height.
        layout = CardStackLayout(
            this,
            cardTitleHeight,
            cardWidth,
            cardHeight,
            Int.MAX_VALUE
        ).apply {
            this.collapsedBottomOffset = collapsedBottomOffset
            this.expandedBottomOffset = expandedBottomOffset
            this.collapsedHeight = collapsedHeight
        }

        backgroundGradient = CardStackViewBackgroundGradient(this, cardOverlap)

        // Card states depend only on whether the lifecycle is RESUMED, so recomputation runs only
        // when that is entered or left; for example, STARTED to RESUMED fires, while CREATED to
        // STARTED does not.
        lifecycleObserver = LifecycleEventObserver { source, _ ->
            val state = source.lifecycle.currentState
            logger.debug { "onLifecycleEvent: $lifecycleState -> $state" }
            val fireUpdate = state == Lifecycle.State.RESUMED || lifecycleState == Lifecycle.State.RESUMED
            lifecycleState = state
            if (fireUpdate) {
                updateCardStackStates()
            }
        }

        lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
    }

    private fun updateBackgroundGradientAlpha(value: Float = stackVisibility) {
        backgroundGradient.updateStackVisibility(value)
    }

    private var currentFocusMode = false
    private var focusedCardView: View? = null

    /**
     * updateItems(null) removes every card directly, without animations, cancelling each card's
     * state job before the lifecycle observer, gradient, touch handling and coroutine scope are
     * released.
     */
    fun onDestroyed() {
        updateItems(null)
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        backgroundGradient.destroy()
        touchHandling.destroy()
        coroutineScope.dispose()
    }

    /**
     * Reverses visibleItems so the front card is drawn last; with 3 cards, drawing position 0 maps
     * to visibleItems[2] and position 2 to visibleItems[0]. If no entry exists, the default
     * position is used.
     */
    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int {
        return visibleItems.getOrNull(childCount - 1 - drawingPosition)?.let { indexOfChild(it) } ?: drawingPosition
    }

    /**
     * Creates the controller for a model, appends its root view as the last child and inserts it
     * into visibleItems at index, or at the end when no index is given. The view starts GONE and
     * far below the screen until layout and the add animation place it. Its pivot is the top
     * centre, so scaling shrinks toward the top edge. If it is a CardStackChild, its state flow is
     * collected on the main thread, and the job is kept so removeCardView can cancel it.
     */
    private fun addCardView(cardModel: CardModel, index: Int? = null): View {
        logger.debug { "addCardView: $cardModel (index=$index)" }
        val lifecycleOwner = this.lifecycleOwner ?: throw IllegalStateException("no lifecycle owner")
        val viewController = cardViewControllerFactory.create(cardModel, context, lifecycleOwner)
        val itemView = viewController.rootView.apply {
            pivotX = cardWidth * 0.5f
            pivotY = 0f

            translationY = 100000f

            visibility = View.GONE
        }
        val params = LayoutParams(cardWidth, cardHeight)
        addView(itemView, childCount, params)
        itemView.cardModel = cardModel
        itemView.viewController = viewController
        viewController.viewModel = cardModel
        visibleItems.add(index ?: visibleItems.size, itemView)
        onCardsUpdated()
        (itemView as? CardStackChild)?.let { child ->
            val watcher = ModelWatcher.Builder<CardStackChildState>().apply {
                watch(CardStackChildState::viewState) {
                    if (it == CardViewState.Ready) {
                        listener?.onCardReady(cardModel)
                    }
                }
                watch(CardStackChildState::focusMode) {
                    updateFocusMode()
                }
            }.build()
            itemView.stateJob = coroutineScope.launch(Dispatchers.Main) {
                child.collect { watcher(it) }
            }
        }
        return itemView
    }

    /**
     * Focus mode holds only when the stack is fully expanded and the front card reports
     * cardFocusMode. When it is off, a deferred items update is retried, because
     * requestUpdateItems waits while the front card is in focus mode. The listener is told only
     * when the front card or the mode actually changed.
     */
    private fun updateFocusMode() {
        val top = visibleItems.firstOrNull()
        val focusMode = if (stackVisibility == 1f) {
            top?.let { (it as? CardStackChild)?.cardFocusMode } ?: false
        } else {
            false
        }
        if (!focusMode && itemsPending) {
            requestUpdateItems()
        }
        if (focusedCardView === top && currentFocusMode == focusMode) return
        focusedCardView = top
        currentFocusMode = focusMode
        logger.debug { "updateFocusMode: focusMode=$focusMode, card=${top?.cardModel}" }
        listener?.onTopCardChanged(top?.cardModel, top?.state, focusMode)
    }

    /**
     * Returns false for a view that is no longer in visibleItems, so repeated removals of the same
     * card do nothing. The view is dropped from the list first so focus mode sees the new front
     * card, and it is removed from the layout before layoutUpdateCards so the child-count check
     * still holds. Only after that is its controller detached and destroyed.
     */
    private fun removeCardView(cardView: View): Boolean {
        if (!visibleItems.removeAll { it === cardView }) return false
        val cardModel = cardView.cardModel ?: throw IllegalStateException("Required value was null.")
        logger.debug { "removeCardView: $cardModel -> ${visibleItems.map { it.cardModel }.joinToString()}" }
        updateFocusMode()
        val viewController = cardView.viewController ?: throw IllegalStateException("Required value was null.")
        animations.cancelAllAnimations(cardView)
        cardView.stateJob?.cancel()
        cardView.stateJob = null
        cardView.cardModel = null
        cardView.viewController = null
        cardModel.onStateChanged(CardState.Gone)
        removeView(cardView)
        layoutUpdateCards()
        viewController.viewModel = null
        viewController.onDestroyed()
        listener?.onCardRemoved(cardModel)
        onCardsUpdated()
        return true
    }

    /**
     * Defers the update while a card is dragged, while the view is detached, or while the front
     * card is in focus mode and its model is still in items. stopDragging, updateFocusMode,
     * onAttachedToWindow and the animation callback retry it; force applies items even when
     * nothing is pending.
     */
    private fun requestUpdateItems(force: Boolean = false) {
        val item = visibleItems.firstOrNull()?.let { view ->
            val cardModel = view.cardModel
            if (items?.any { it === cardModel } == true) view else null
        }
        val focusMode = (item as? CardStackChild)?.cardFocusMode ?: false
        if (layout.draggingChild == null && !focusMode && isAttachedToWindow) {
            if (itemsPending || force) {
                updateItems(items)
            }
        }
    }

    private fun onCardsUpdated() {
        listener?.onCardsUpdated(visibleItems.mapNotNull { it.cardModel })
    }

    /**
     * When collapsed, any click expands the stack; otherwise a click on a card behind the front
     * one finishes expanding if needed and brings that card forward. A click on the front card, or
     * on a view not in the stack, changes nothing unless the stack is collapsed.
     */
    fun onCardClicked(cardView: View) {
        val index = visibleItems.indexOf(cardView)
        when (stackVisibility) {
            0f -> expand()
            else -> if (index > 0) {
                if (stackVisibility != 1f) {
                    expand()
                }
                bringCardToFront(index)
            }
        }
    }

    private fun bringCardToFront(cardView: View) {
        bringCardToFront(visibleItems.indexOf(cardView).takeIf { it >= 0 } ?: return)
    }

    /**
     * Each card in front of the target is either animated out and removed, if removable, or
     * animated to the back of the stack. For example, with cards A, B, C and index 2, A and B are
     * each moved behind C, leaving C in front. A moved card is appended only if it is still in the
     * stack when its animation ends.
     */
    private fun bringCardToFront(index: Int) {
        for (i in 0 until index) {
            val view = visibleItems.getOrNull(i) ?: break
            val cardModel = view.cardModel
            if (cardModel != null && cardModel.isRemovable()) {
                animations.removeCard(view) {
                    removeCardView(it)
                }
            } else {
                animations.moveCard(view) { movedView ->
                    if (visibleItems.removeAll { it === movedView }) {
                        visibleItems.add(visibleItems.size, movedView)
                        layoutUpdateCards()
                        onCardsUpdated()
                    }
                }
            }
        }
    }

    /**
     * A removable card is animated out and removed; a single non-removable card collapses the
     * stack; otherwise the card is sent to the back. onEnd runs after the chosen animation, and
     * the result is false on every path.
     */
    fun onTopCardDown(cardView: View, onEnd: (() -> Unit)?): Boolean {
        val cardModel: CardModel = cardView.cardModel ?: return false
        if (cardModel.isRemovable()) {
            animations.removeCard(cardView) {
                removeCardView(it)
                onEnd?.invoke()
            }
        } else {
            if (visibleItems.size == 1) {
                animations.collapse(cardView, 0f, onEnd)
            } else {
                animations.moveCard(cardView) { movedView ->
                    if (visibleItems.removeAll { it === movedView }) {
                        visibleItems.add(visibleItems.size, movedView)
                        logger.debug { "onMoved: anim fin. $cardModel; ${visibleItems.joinToString { it.cardModel?.toString() ?: "<null>" }}" }
                        layoutUpdateCards()
                        onCardsUpdated()
                    }
                    onEnd?.invoke()
                }
            }
        }
        return false
    }

    /**
     * Diffs the stack against list by identity. The list's first model is inserted at the front
     * and every other new model at index 1, right behind the front card; for example, stack [A, B]
     * with list [C, A, B, D] becomes [C, A, B] and then [C, D, A, B]. Removed cards stay in
     * visibleItems until their exit animation ends. When nothing was added or removed but the
     * front model differs, that card is brought forward instead.
     */
    private fun updateItems(list: List<CardModel>?) {
        if (items === list) {
            itemsPending = false
        }
        if (list == null) {
            visibleItems.toList().forEach { view -> removeCardView(view) }
            updateBackgroundGradient()
            return
        }
        val insertedItems = list.filter { value -> visibleItems.none { it.cardModel === value } }
        val removedItems = visibleItems.filter { view -> list.none { it === view.cardModel } }
        val firstCard = list.firstOrNull()
        insertedItems.forEach {
            // When the stack is empty, minOf gives 0, so the insertion index never goes past the
            // list size.
            val insertionIndex = if (firstCard === it) 0 else minOf(1, visibleItems.size)
            val v = addCardView(it, insertionIndex)
            logger.debug { "onInserted: $it at $insertionIndex" }
            animations.addCard(
                v,
                if (insertionIndex == 0 && stackVisibility > 0f) CardStackAnimation.ADD_FROM_BOTTOM else CardStackAnimation.ADD_FROM_SIDE
            )
        }
        removedItems.forEach {
            logger.debug { "onRemoved: ${it.cardModel}" }
            animations.removeCard(it) { removeCardView(it) }
        }
        // An empty list or an empty stack also forces a layout pass, so the gradient and positions
        // reflect having no cards.
        if (insertedItems.isNotEmpty() || removedItems.isNotEmpty() || firstCard == null || visibleItems.isEmpty()) {
            layoutUpdateCards()
            requestLayout()
            if (isExpanded == true && layout.draggingChild == null && !items.isNullOrEmpty() && visibleItems.isNotEmpty()) {
                animations.expand()
            }
        } else if (visibleItems.firstOrNull()?.cardModel !== firstCard) {
            visibleItems.find { it.cardModel === firstCard }?.let {
                bringCardToFront(it)
            }
        }
    }

    /**
     * check throws IllegalStateException if child views and visibleItems ever differ in size;
     * layoutCards indexes visibleItems by childCount and relies on this.
     */
    private fun layoutUpdateCards() {
        check(childCount == visibleItems.size)
        updateCardStackStates()
        layout.updateCards(visibleItems)
        updateBackgroundGradient()
        requestLayoutCards()
        visibleItems.firstOrNull()?.let {
            updateFocusMode()
        }
    }

    /**
     * For example, when resumed, unpaused and fully expanded, the front card is Active unless it
     * is animating or a card is dragged, in which case it is Full; the second card is Full and the
     * rest are Inactive. When paused, not resumed or collapsed, every card is Inactive. The
     * listener is notified on every call.
     */
    private fun updateCardStackStates() {
        visibleItems.forEachIndexed { index: Int, view: View ->
            (view as? CardStackChild)?.cardIndex = index
            view.state = when {
                pause || lifecycleState != Lifecycle.State.RESUMED || stackVisibility == 0f -> {
                    CardState.Inactive
                }
                index == 0 && stackVisibility == 1f && view.cardStackAnimation == null && layout.draggingChild == null -> {
                    CardState.Active
                }
                index == 0 || index == 1 -> {
                    CardState.Full
                }
                else -> {
                    CardState.Inactive
                }
            }
        }
        val top = visibleItems.firstOrNull()
        listener?.onTopCardChanged(top?.cardModel, top?.state, (top as? CardStackChild)?.cardFocusMode ?: false)
    }

    /**
     * Skipped during a drag or a scroll that is not idle; stopDragging calls it again once the
     * drag ends.
     */
    private fun updateBackgroundGradient() {
        if (layout.draggingChild == null && touchHandling.isScrollIdle) {
            backgroundGradient.updateCards(visibleItems.firstOrNull(), visibleItems.lastOrNull())
        }
    }

    /**
     * Coalesces any number of requests within one frame into a single layoutCards call.
     */
    private var layoutCardsRequested = false

    fun requestLayoutCards() {
        if (!layoutCardsRequested) {
            layoutCardsRequested = true
            postOnAnimation(layoutCardsRunnable)
        }
    }

    /**
     * force runs a pass even when none was requested, and layoutCards = false keeps the current
     * translations instead of asking the layout for new positions. The card background alpha
     * follows visibility; for example, 0.5 gives 127.5, which rounds to 128. Each card is clipped
     * to the distance between its top and the top of the nearest full-size card in front of it,
     * plus the overlap.
     */
    fun layoutCards(force: Boolean = false, layoutCards: Boolean = true) {
        if (!layoutCardsRequested && !force) {
            return
        }
        val scale = this.scale
        val cardCount = childCount
        val alpha = (255 * stackVisibility).roundToInt()
        var prev: View? = null
        layoutCardsRequested = false
        if (layoutCards) {
            layout.layout(stackVisibility)
        }
        for (i in 0 until cardCount) {
            val v = visibleItems[i]
            v.scaleX = scale
            v.scaleY = scale
            v.background?.alpha = alpha
            // For example, a front card at 300, this card at 200 and an overlap of 16 give a clip
            // of 116 px; cards that are animating, or whose front neighbour is animating, keep
            // their full height.
            val clipBottom = when {
                prev == null -> cardHeight
                prev.cardStackAnimation != null -> cardHeight
                v.cardStackAnimation != null -> cardHeight
                else -> ceil(prev.translationY - v.translationY + cardOverlap).roundToInt()
            }
            rect.set(0, 0, cardWidth, clipBottom)
            v.clipBounds = rect
            // A clip no taller than the overlap means no part of the card shows above the card in
            // front of it, so it is hidden.
            val visibility = if (clipBottom <= cardOverlap) View.INVISIBLE else View.VISIBLE
            if (v.visibility != visibility) {
                v.visibility = visibility
            }
            v.invalidate()
            // Cards shifted sideways or faded do not clip the cards behind them.
            if (v.translationX == 0f && v.alpha == 1f) {
                prev = v // only overlap with full size cards
            }
        }
        invalidate()
    }

    /**
     * Used while dragging: the card's translation is set directly, visibility is derived from it,
     * and cards are laid out immediately instead of on the next frame.
     */
    internal fun scrollCardTo(cardView: View, y: Float, layoutCards: Boolean = true) {
        cardView.translationY = y
        stackVisibility = layout.computeStackVisibility(stackVisibility)
        layoutCards(true, layoutCards)
    }

    /**
     * Searches from the front card backward, so where hit rects overlap the front-most card wins;
     * getHitRect includes the child's translation and scale.
     */
    fun findChildUnder(event: MotionEvent) = (0 until childCount).firstNotNullOfOrNull { index ->
        visibleItems[index]
            .takeIf {
                it.getHitRect(rect)
                rect.contains(event.x.toInt(), event.y.toInt())
            }
    }

    fun lastChild() = visibleItems.lastOrNull()

    fun visibleChild(index: Int) = visibleItems.getOrNull(index)

    /**
     * With excludeAnimatedCards, animating cards in front are not counted; for example, in [A
     * (animating), B, C], C gives 2 - 1 = 1.
     */
    fun indexOf(cardView: View?, excludeAnimatedCards: Boolean = false): Int {
        if (cardView == null) return -1
        val index = visibleItems.indexOfFirst { it === cardView }
        if (index < 0) return -1
        return if (excludeAnimatedCards) {
            index - visibleItems.subList(0, index).count {
                it.getTag(R.id.card_stack_animation) != null
            }
        } else {
            index
        }
    }

    /**
     * Repeated calls for the same view do nothing. Running animations and scrolls are cancelled so
     * they do not fight the finger, and items are applied directly through updateItems rather than
     * through requestUpdateItems, which would defer them during a drag.
     */
    fun startDragging(view: View) {
        if (layout.draggingChild === view) {
            return
        }
        logger.verbose { "startDragging: ${view.cardModel}" }
        layout.draggingChild = view
        layout.pickCard = null
        animations.cancelAnimation(view)
        animations.cancelAnimation(this)
        animations.cancelScroll()
        updateItems(items)
        requestLayoutCards()
        updateCardStackStates()
    }

    /**
     * With pickCard, the dragged card stays as the layout's picked card. draggingChild is cleared
     * before requestUpdateItems so updates deferred during the drag can now apply.
     */
    fun stopDragging(pickCard: Boolean = false) {
        if (layout.draggingChild == null) {
            return
        }
        logger.verbose { "stopDragging: ${layout.draggingChild?.cardModel}; pickCard=$pickCard" }
        layout.pickCard = if (pickCard) {
            layout.draggingChild
        } else {
            null
        }
        layout.draggingChild = null
        requestUpdateItems()
        requestLayoutCards()
        updateCardStackStates()
        updateBackgroundGradient()
    }

    /**
     * Clears any earlier picked card so layout does not keep it when the stack expands.
     */
    fun expand() {
        logger.verbose("expand (${visibleItems.size} cards)")
        isExpanded = null
        layout.pickCard = null
        if (visibleItems.isEmpty()) {
            // can expand immediately if there are no cards
            isExpanded = true
        } else {
            animations.expand {}
        }
    }

    /**
     * Collapses the stack to height 0 and clears any picked card.
     */
    fun collapse() {
        logger.verbose("collapse (${visibleItems.size} cards)")
        layout.pickCard = null
        animations.collapse(
            targetHeight = 0f,
            onEnd = {})
    }

    /**
     * For example, an 800 px keyboard with an expanded bottom offset of 100 moves the view up by
     * 700 px, and a height of 0 animates it back to 0.
     */
    fun onKeyboardHeightChanged(keyboardHeight: Int) {
        // only a translation is applied, the bottom offset stays unchanged
        val translationY = -(keyboardHeight - if (keyboardHeight > 0) layout.expandedBottomOffset else 0)
        animate().translationY(translationY.toFloat()).start()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The layout receives the real height, replacing the initial Int.MAX_VALUE.
        layout.containerHeight = h
        if (w != oldw) {
            // Shadow height follows the view width by the drawable's own aspect ratio. For example,
            // a 200x40 drawable on a 400 px wide view gives 0.2 * 400 = 80 px, plus the top padding.
            val ratio = cardShadow.intrinsicHeight / cardShadow.intrinsicWidth.toFloat()
            val shadowHeight = (w * ratio).roundToInt()
            cardShadow.bounds = Rect(0, 0, w, shadowHeight + cardShadowPadding.top)
        }
        requestLayoutCards()
    }

    /**
     * FrameLayout places children without their stack offsets, so a card pass is queued after
     * every layout.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        requestLayoutCards()
    }

    /**
     * Only the gradient is painted here; it ends up beneath every card.
     */
    override fun onDraw(canvas: Canvas) {
        backgroundGradient.draw(canvas)
    }

    /**
     * The shadow is drawn just before each child, using the child's translation and scale, and
     * moved up by its top padding so that area sits above the card. Its scale pivot is the
     * horizontal centre at that padding line, which matches the card's top-centre pivot.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        canvas.withSave {
            translate(child.translationX, child.translationY - cardShadowPadding.top)
            scale(child.scaleX, child.scaleY, child.width * 0.5f, cardShadowPadding.top.toFloat())
            cardShadow.draw(canvas)
        }
        return super.drawChild(canvas, child, drawingTime)
    }

    /**
     * On the first vertical delta the inner scroller consumes, it is marked as dragging; if it
     * consumes nothing, its parent may intercept again so the stack can take over the gesture.
     * Once marked as dragging, later deltas in the same scroll are ignored.
     */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        if (target === nestedScrollTarget && !nestedScrollTargetIsBeingDragged) {
            if (dyConsumed != 0) {
                nestedScrollTargetIsBeingDragged = true
                nestedScrollTargetWasUnableToScroll = false
            } else if (dyConsumed == 0 && dyUnconsumed != 0) {
                nestedScrollTargetWasUnableToScroll = true
                target.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
    }

    /**
     * Only vertical scrolls are tracked, and the stack's own touch interception is switched off
     * until onStopNestedScroll.
     */
    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        if ((scrollAxis and axes) != 0) {
            logger.debug("onNestedScrollAccepted")
            nestedScrollTarget = target
            nestedScrollTargetIsBeingDragged = false
            nestedScrollTargetWasUnableToScroll = false
            touchHandling.setSkipTouchInterception(true)
        }
        super.onNestedScrollAccepted(child, target, axes)
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        return (scrollAxis and nestedScrollAxes) != 0
    }

    /**
     * Resets the tracking for any child and switches the stack's own touch interception back on.
     */
    override fun onStopNestedScroll(child: View) {
        logger.debug("onStopNestedScroll")
        nestedScrollTarget = null
        nestedScrollTargetIsBeingDragged = false
        nestedScrollTargetWasUnableToScroll = false
        touchHandling.setSkipTouchInterception(false)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return touchHandling.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return touchHandling.onTouchEvent(event)
    }

    /**
     * Items updates are deferred while detached, so any pending one is retried on attach.
     */
    override fun onAttachedToWindow() {
        logger.debug { "onAttachedToWindow" }
        super.onAttachedToWindow()
        requestUpdateItems()
    }

}
