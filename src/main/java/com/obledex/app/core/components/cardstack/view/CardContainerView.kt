/*
 * Shows a horizontally paged row of cards, one child view per item, and positions every child
 * through translationX from a float scroll offset measured in item widths. Setting items rebuilds
 * the per-item records, and child views are created lazily through the injected controller
 * factory; the default item's own child state is mirrored into this view's state flow, which
 * collect exposes. Touches pass through onInterceptTouchEvent and onTouchEvent into scrollBy while
 * dragging, then fling or snap hands off to scrollToItem, whose animator writes scrollOffset and
 * so re-translates children. Scroll state changes push card states down to the children, and idle
 * whole-number offsets hide or destroy off-screen children. A lifecycleOwner must be set before
 * any child is created, and dispose tears down coroutines, the velocity tracker and every child.
 */
package com.obledex.app.core.components.cardstack.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

import androidx.core.math.MathUtils
import androidx.core.view.NestedScrollingParent
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner

import com.obledex.app.core.android.animation.Interpolators
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.android.widget.Glow
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.components.cardstack.model.CardContainerItems
import com.obledex.app.core.components.cardstack.model.ScrollState
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.Disposable

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class CardContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr),
    KoinComponent,
    NestedScrollingParent,
    CardStackChild,
    Disposable {

    /**
     * Must be non-null by the time addViewIfNeeded creates a controller, otherwise error("no
     * lifecycle owner") throws there.
     */
    var lifecycleOwner: LifecycleOwner? = null
    /**
     * When true, onInterceptTouchEvent snaps any scroll in progress and never intercepts, so
     * children receive the whole gesture.
     */
    var skipsTouchInterception: Boolean = false
    var listener: CardContainerViewListener? = null
        set(value) {
            if (field == value) return
            field = value
            // A newly set listener immediately receives the current state and position instead of
            // waiting for the next change.
            value?.onScrollStateChanged(scrollState, scrollPosition)
        }

    var items: CardContainerItems? = null
        set(value) {
            if (field == value) return
            field = value

            // The marker is taken from the default item's toString and tags every log line of this
            // view.
            marker = value?.items?.get(value.defaultItem)?.toString()?.let(::Marker) ?: Marker("<null>")
            logger.verbose(marker, "setItems: {}", value)
            cardViewState = CardViewState.Loading
            itemViews.forEach(::removeItemView)
            scrollPosition = NO_POSITION
            scrollOffset = 0f
            itemViews.clear()
            value?.items?.forEach { itemViews.add(ItemView(it)) }
            addAllViewsIfNeeded()
        }

    var visibleCard: Int = NO_POSITION
        set(value) {
            if (field == value) return
            field = value
            scrollToItem(value, true)
        }

    /**
     * Stored in the state flow; 0 adds every child and keeps it alive, any other value smoothly
     * scrolls back to the default item, and in both cases every existing child receives the new
     * index.
     */
    override var cardIndex: Int
        get() = state.value.index
        set(value) {
            val oldValue = state.value.index
            if (oldValue == value) return
            logger.verbose(marker, "cardIndex: {} -> {}", oldValue, value)
            state.value = state.value.copy(index = value)
            when (value) {
                0 -> {
                    addAllViewsIfNeeded()
                    // removeInvisibleChilds returns early unless idle on a whole offset; during
                    // the smooth scroll above, the removal happens later when the animator's end
                    // callback sets IDLE.
                    removeInvisibleChilds()
                }
                else -> {
                    scrollToItem(defaultItem, true)
                    removeInvisibleChilds()
                }
            }
            itemViews.forEach {
                it.cardStackChild?.cardIndex = value
            }
        }

    override var cardState: CardState
        get() = state.value.state
        set(value) {
            // Children are updated before this view publishes its own new state.
            updateChildCardStates(scrollState, value)
            state.value = state.value.copy(state = value)
        }

    override var cardBackgroundColor: Int
        get() = state.value.backgroundColor
        set(value) {
            state.value = state.value.copy(backgroundColor = value)
        }

    internal var cardViewState: CardViewState
        get() = state.value.viewState
        set(value) {
            state.value = state.value.copy(viewState = value)
        }

    override var cardFocusMode: Boolean
        get() = state.value.focusMode
        set(value) {
            state.value = state.value.copy(focusMode = value)
        }

    /**
     * StateFlow delivers the current value first, then each distinct later value.
     */
    override suspend fun collect(collector: FlowCollector<CardStackChildState>) {
        state.collect(collector)
    }

    private val logger = EloLogger(LogLevel.Warn)
    /**
     * SupervisorJob keeps one failing mirror job from cancelling the others.
     */
    private val coroutineScope = DisposableCoroutineScope(SupervisorJob() + CoroutineName("card_container"))
    /**
     * Slop and fling limits come from ViewConfiguration in init and are already scaled for screen
     * density.
     */
    private val touchSlop: Int
    private val pagingTouchSlop: Int
    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int
    private var initialTouchX = 0f
    private var initialTouchY = 0f
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Nested scrolls are accepted only when the child's axes share a bit with this horizontal
     * axis.
     */
    private var scrollAxis: Int = ViewCompat.SCROLL_AXIS_HORIZONTAL
    private var velocityTracker: VelocityTracker? = null
    /**
     * Each change of state pushes new card states to all children.
     */
    private var scrollState: ScrollState = ScrollState.IDLE
        set(value) {
            val oldValue = field
            if (oldValue == value) return
            field = value
            updateChildCardStates(value, cardState)
        }
    /**
     * Rounded offset recorded on entering IDLE; NO_POSITION while dragging and before the first
     * settle.
     */
    private var scrollPosition: Int = NO_POSITION
    /**
     * Pointer whose x velocity is read on ACTION_UP; set by onTouchEvent's ACTION_DOWN.
     */
    private var scrollPointerId = 0
    /**
     * Runs once when the animator ends and is then cleared; onAnimationCancel does not run or
     * clear it.
     */
    private var scrollAnimatorDoOnEnd: (() -> Unit)? = null
    /**
     * Reused for every hit test so touch handling allocates no Rect.
     */
    private val rect = Rect()
    /**
     * Fractional item index, with -1f meaning never positioned; each change re-translates the
     * children through performScroll.
     */
    private var scrollOffset: Float = -1f
        set(value) {
            if (field == value) return
            field = value
            performScroll()
        }

    /**
     * While a nested target is set, onInterceptTouchEvent cancels scrolling and lets that child
     * handle the gesture.
     */
    private var nestedScrollTarget: View? = null
    private var nestedScrollTargetIsBeingDragged = false
    private var nestedScrollTargetWasUnableToScroll = false

    /**
     * Child under the finger at ACTION_DOWN; dragging can only start while it is non-null.
     */
    private var scrollChild: View? = null
    private val glow = Glow(this)
    private val itemViews = ArrayList<ItemView>()
    private val state = MutableStateFlow(CardStackChildState(CardState.Gone, -1, -1, CardViewState.Loading, false))
    private var marker = Marker("<null>")

    private val defaultItem: Int get() = items?.defaultItem ?: NO_POSITION
    /**
     * One animator serves both drags (duration 0) and settles (500 ms), and every update writes
     * scrollOffset.
     */
    private val scrollAnimator: ValueAnimator = ValueAnimator().also { animator ->
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {
                scrollAnimatorDoOnEnd?.invoke()
                scrollAnimatorDoOnEnd = null
            }
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {}
        })
        animator.addUpdateListener {
            scrollOffset = it.animatedValue as Float
        }
    }

    /**
     * Resolved from Koin when the view is constructed.
     */
    private val cardViewControllerFactory: CardViewControllerFactory = get()

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        pagingTouchSlop = configuration.scaledPagingTouchSlop
        minFlingVelocity = configuration.scaledMinimumFlingVelocity
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity
        // A ViewGroup that does not draw skips draw(), which would leave the glow overlay
        // unpainted.
        setWillNotDraw(false)
    }

    /**
     * False when visibleCard is out of range or that item has no child yet.
     */
    override fun disallowInterceptTouchEvents(): Boolean =
        itemViews.getOrNull(visibleCard)?.cardStackChild?.disallowInterceptTouchEvents() == true

    /**
     * When idle, only the child at scrollPosition gets the full cardState and the others get
     * CardState.min of Inactive and it; while dragging or settling every child gets CardState.min
     * of Full and it.
     */
    private fun updateChildCardStates(scrollState: ScrollState, cardState: CardState) {
        when (scrollState) {
            ScrollState.IDLE -> {
                val minCardState = CardState.min(CardState.Inactive, cardState)
                logger.debug(marker = marker) { "updateChildCardStates: scrollPosition=$scrollPosition, minCardState=$minCardState, cardState=$cardState" }
                for ((index, item) in itemViews.withIndex()) {
                    when (index) {
                        scrollPosition -> item.cardStackChild?.cardState = cardState
                        else -> item.cardStackChild?.cardState = minCardState
                    }
                }
            }
            else -> {
                // DRAGGING and SETTLING
                val minCardState = CardState.min(CardState.Full, cardState)
                itemViews.forEach {
                    it.cardStackChild?.cardState = minCardState
                }
            }
        }
    }

    /**
     * With cardIndex 0 every child is created; otherwise only the default item is, and the others
     * are hidden or dropped.
     */
    private fun addAllViewsIfNeeded() {
        if (cardIndex == 0) {
            // keep all children active
            for (i in itemViews.indices) {
                addViewIfNeeded(i)
            }
        }
        else {
            addViewIfNeeded(defaultItem)
        }
        removeInvisibleChilds()
    }

    /**
     * Nothing is built while cardIndex is negative, which holds for the initial -1 index.
     */
    private fun addViewIfNeeded(position: Int) {
        if (cardIndex < 0)
            return

        val item = items?.items?.getOrNull(position) ?: return
        // Matches by identity, so equal but distinct models map to their own records.
        val itemView = itemViews.firstOrNull { it.item === item } ?: return
        val existingChild = itemView.controller?.rootView
        // A view is created only when there is no controller and no disposable; an existing hidden
        // view is just made visible again.
        if (existingChild == null && itemView.disposable == null) {
            logger.debug(marker, "addViewIfNeeded: position={}", position)
            val viewController = cardViewControllerFactory.create(
                model = item,
                context = context,
                lifecycleOwner = lifecycleOwner ?: error("no lifecycle owner"),
            )
            // The controller is stored first, so the scrollToItem call below, which calls
            // addViewIfNeeded again, finds it and creates no second view.
            itemView.controller = viewController
            itemView.cardStackChild = viewController.rootView as? CardStackChild
            itemView.cardStackChild?.cardIndex = cardIndex
            updateChildCardStates(scrollState, cardState)
            if (position == defaultItem) {
                // Only the default item's child feeds this view's view state, background color and
                // focus mode.
                itemView.job = coroutineScope.launch(Dispatchers.Main) {
                    itemView.cardStackChild?.collect {
                        cardViewState = it.viewState
                        cardBackgroundColor = it.backgroundColor
                        cardFocusMode = it.focusMode
                    }
                }
                // Jumps the offset before the view is added, so addAndBindView translates it to
                // its final slot.
                scrollToItem(position, false)
            }
            addAndBindView(position, item, viewController)
        }
        else if (existingChild != null && existingChild.visibility != View.VISIBLE) {
            existingChild.visibility = View.VISIBLE
        }
    }

    /**
     * Adds the child full-size, translates it to its slot for the current offset, then binds the
     * model.
     */
    private fun addAndBindView(position: Int, item: CardModel, controller: ViewController<Any>) {
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        logger.debug(marker, "addAndBindView: item={} at position {} -> childCount={}, this.height={}", item, position, childCount, height)

        val child = controller.rootView
        addView(child, lp)
        updateItemViewTranslation(position, child)
        controller.setViewModel(item)
    }

    /**
     * Releases the disposable and job before the view is removed and its controller destroyed,
     * then clears all three references so addViewIfNeeded can create the view again.
     */
    private fun removeItemView(itemView: ItemView) {
        itemView.disposable?.dispose()
        itemView.job?.cancel()
        itemView.job = null
        itemView.controller?.let { controller ->
            removeView(controller.rootView)
            controller.onDestroyed()
        }
        itemView.disposable = null
        itemView.controller = null
        itemView.cardStackChild = null
    }

    /**
     * Acts only when idle on a whole offset; for example, offset 2.0 with default item 0 keeps
     * items 0 and 2 and hides (cardIndex 0) or destroys every other child.
     */
    private fun removeInvisibleChilds() {
        if (scrollState != ScrollState.IDLE)
            return

        val offset = scrollOffset.roundToInt()
        if (offset.toFloat() == scrollOffset) {
            logger.debug(marker, "removeInvisibleChilds: cardIndex=$cardIndex; scrollOffset={}", scrollOffset)
        } else {
            return
        }
        itemViews.forEachIndexed { index, itemView ->
            if (index != defaultItem && offset != index) {
                logger.debug(marker, "removeInvisibleChilds: removing {}; hasController={}", itemView.item, itemView.controller != null)
                if (cardIndex == 0) {
                    itemView.controller?.rootView?.visibility = View.GONE
                }
                else {
                    removeItemView(itemView)
                }
            }
        }
    }

    /**
     * Returns the first child in index order whose hit rect, which includes translation, contains
     * the touch point.
     */
    private fun findChildUnder(event: MotionEvent): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.getHitRect(rect)
            if (rect.contains(event.x.toInt(), event.y.toInt())) {
                return child
            }
        }
        return null
    }

    /**
     * For example, with width 400 and offset 1.25, item 2 sits at (2 - 1.25) * 400 = 300 px.
     */
    private fun updateItemViewTranslation(index: Int, itemView: View) {
        val offset = (index - scrollOffset) * width
        itemView.translationX = offset
        itemView.translationY = 0f
    }

    /**
     * A fractional offset is animated to the nearest item, clamped to the list; for example 1.6
     * settles on 2. A whole offset just becomes IDLE.
     */
    private fun snap() {
        val roundedOffset = scrollOffset.roundToInt()
        if (roundedOffset.toFloat() != scrollOffset) {
            val to = MathUtils.clamp(roundedOffset, 0, itemViews.size - 1)
            logger.debug(marker, "snap: from {} to {}", scrollOffset, to)
            scrollToItem(to, true)
        } else {
            setScrollState(ScrollState.IDLE)
        }
    }

    /**
     * distance is in pixels, positive when the finger moves left; for example, with width 400 at
     * offset 0, distance -100 gives -0.25, which clamps to 0 and passes -100 px of overscroll to
     * the glow.
     */
    private fun scrollBy(distance: Float, ev: MotionEvent) {
        val offset = distance / width
        val newOffset = scrollOffset + offset
        val clampedOffset = MathUtils.clamp(newOffset, 0f, (itemViews.size - 1).toFloat())
        val remainderOverscroll = (newOffset - clampedOffset) * width
        // A zero-duration run sets scrollOffset through the same update listener as a settle and
        // cancels any settle in progress.
        scrollAnimator.cancel()
        scrollAnimator.setDuration(0).startDelay = 0
        scrollAnimator.setFloatValues(scrollOffset, clampedOffset)
        scrollAnimator.setCurrentPlayTime(0)
        scrollAnimator.interpolator = null
        scrollAnimator.start()
        glow.pullGlows(ev.x, remainderOverscroll, ev.y, 0f)
        glow.considerReleasingGlowsOnScroll(distance.roundToInt(), 0)
    }

    /**
     * If the offset already equals the clamped target, the view becomes IDLE and the fling
     * velocity is absorbed by the glow.
     */
    private fun scrollToItem(position: Int, smooth: Boolean, velX: Float = 0f) {
        logger.debug(marker, "scrollToItem: position={}, smooth={}, scrollOffset={}", position, smooth, this.scrollOffset)
        val clampedPosition = MathUtils.clamp(position, 0, itemViews.size - 1).toFloat()
        val scrollOffset = this.scrollOffset
        if (scrollOffset == clampedPosition) {
            setScrollState(ScrollState.IDLE)
            glow.considerReleasingGlowsOnScroll(-velX.roundToInt(), 0)
            glow.absorbGlows(velX.roundToInt(), 0)
            return
        }
        when {
            smooth -> {
                when {
                    // A smooth scroll first creates every item it will pass; for example, going
                    // from offset 1.0 to 3 adds items 2 and 3.
                    position > scrollOffset -> {
                        for (i in (scrollOffset.toInt() + 1)..clampedPosition.toInt()) {
                            addViewIfNeeded(i)
                        }
                    }
                    else -> {
                        for (i in (scrollOffset.toInt() - 1) downTo clampedPosition.toInt()) {
                            addViewIfNeeded(i)
                        }
                    }
                }
            }
            else -> addViewIfNeeded(clampedPosition.toInt())
        }
        scrollAnimator.cancel()
        // An offset that was never placed (-1f) or a non-smooth request jumps directly; otherwise
        // a 500 ms ease-out settle runs and sets IDLE when it ends.
        if (this.scrollOffset == -1f || !smooth) {
            this.scrollOffset = position.toFloat()
            setScrollState(ScrollState.IDLE)
        } else {
            setScrollState(ScrollState.SETTLING)
            scrollAnimatorDoOnEnd = {
                setScrollState(ScrollState.IDLE)
            }
            scrollAnimator.setDuration(500).startDelay = 0
            scrollAnimator.setFloatValues(this.scrollOffset, clampedPosition.toFloat())
            scrollAnimator.setCurrentPlayTime(0)
            scrollAnimator.interpolator = Interpolators.CURVE_EASE_OUT
            scrollAnimator.start()
        }
    }

    private fun performScroll() {
        itemViews.forEachIndexed { index, itemView ->
            itemView.controller?.rootView?.let {
                updateItemViewTranslation(index, it)
            }
        }
    }

    /**
     * Each layout pass makes sure the default item's child exists.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        addViewIfNeeded(defaultItem)
    }

    /**
     * Translations are multiples of width, so a new width requires every child to be moved again.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        itemViews.forEachIndexed { index, itemView ->
            itemView.controller?.rootView?.let {
                updateItemViewTranslation(index, it)
            }
        }
        if (w != oldw || h != oldh) {
            glow.invalidateGlows()
        }
    }

    override fun draw(canvas: Canvas) {
        // The glow is drawn after the children so it overlays them.
        super.draw(canvas)
        glow.draw(canvas, clipToPadding)
    }

    /**
     * DRAGGING needs the grabbed child and throws without one; it stops any animation, clears the
     * position and creates every view. SETTLING only clears the child, and any other state records
     * the rounded offset.
     */
    private fun setScrollState(state: ScrollState, child: View? = null) {
        when (state) {
            ScrollState.DRAGGING -> {
                if (scrollState == state && scrollPosition == NO_POSITION) return
                logger.debug(marker, "setScrollState: state={} -> {}", scrollState, state)
                if (child == null) throw IllegalArgumentException()
                scrollAnimator.cancel()
                scrollPosition = NO_POSITION
                scrollState = state
                addAllViewsIfNeeded()
            }
            ScrollState.SETTLING -> {
                if (scrollState == state) return
                logger.debug(marker, "setScrollState: state={} -> {}", scrollState, state)
                scrollState = state
                scrollChild = null
            }
            else -> {
                val currentPosition = scrollOffset.roundToInt()
                if (scrollState == state && currentPosition == scrollPosition) {
                    // noop
                    return
                } else {
                    logger.debug(marker, "setScrollState: state={} -> {}", scrollState, state)
                    scrollPosition = currentPosition
                    // The scrollState setter skips equal values, so staying IDLE at a new position
                    // must push the card states explicitly.
                    if (scrollState == state) updateChildCardStates(state, cardState)
                    scrollState = state
                    scrollChild = null
                    removeInvisibleChilds()
                }
            }
        }
        // The listener is notified after every change that does not return early.
        listener?.onScrollStateChanged(scrollState, scrollPosition)
    }

    private fun cancelScroll() {
        resetScroll()
    }

    /**
     * Drops velocity and the grabbed child, then snaps to the nearest item.
     */
    private fun resetScroll() {
        velocityTracker?.clear()
        scrollChild = null
        snap()
    }

    /**
     * xvel is the negated tracker velocity, so positive moves to the next item and negative to the
     * previous one. An offset still within pagingTouchSlop pixels of the grabbed child's slot
     * counts as no fling, so a snap follows.
     */
    private fun fling(xvel: Float): Boolean {
        val child = scrollChild ?: return false
        if (abs(xvel) > minFlingVelocity) {
            val index = itemViews.indexOfFirst { it.controller?.rootView === child }
            if (index < 0) {
                return false
            }
            val unScrolledXDistance = abs(scrollOffset - index)
            if (unScrolledXDistance * width < pagingTouchSlop) {
                return false
            }
            logger.verbose(marker, "fling: {}", xvel)
            if (xvel < 0) {
                scrollToItem(index - 1, true, xvel)
            } else {
                scrollToItem(index + 1, true, xvel)
            }
            return true
        }
        return false
    }

    /**
     * Unless cardIndex is 0, this returns false without dispatching, so this view and its children
     * ignore the touch.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean =
        cardIndex == 0 && super.dispatchTouchEvent(event)

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (skipsTouchInterception || nestedScrollTarget != null) {
            cancelScroll()
            return false
        }
        velocityTracker = velocityTracker ?: VelocityTracker.obtain()
        velocityTracker?.addMovement(e)

        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initialTouchX = e.x.also { lastTouchX = it }
                initialTouchY = e.y.also { lastTouchY = it }
                scrollChild = findChildUnder(e)
                // A touch on a settling card grabs it at once, stopping the animation without
                // waiting for slop.
                if (scrollChild != null && scrollState == ScrollState.SETTLING) {
                    parent.requestDisallowInterceptTouchEvent(true)
                    setScrollState(ScrollState.DRAGGING, scrollChild)
                }
            }
            MotionEvent.ACTION_UP -> {
                velocityTracker?.clear()
            }
            MotionEvent.ACTION_MOVE -> {
                // Only horizontal movement from the down point starts a drag; lastTouchX is reset
                // so onTouchEvent measures from the point where the drag started.
                if (scrollState != ScrollState.DRAGGING) {
                    val dx = e.x - initialTouchX
                    if (scrollChild != null && abs(dx) > touchSlop) {
                        lastTouchX = e.x
                        setScrollState(ScrollState.DRAGGING, scrollChild)
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                cancelScroll()
            }
        }

        return scrollState == ScrollState.DRAGGING
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        velocityTracker = velocityTracker ?: VelocityTracker.obtain()
        var doNotAddEvent = false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initialTouchX = event.x.also { lastTouchX = it }
                initialTouchY = event.y.also { lastTouchY = it }
                scrollPointerId = event.getPointerId(0)
                scrollChild = findChildUnder(event)
            }
            MotionEvent.ACTION_MOVE -> {
                val index = event.findPointerIndex(scrollPointerId)
                if (index < 0) {
                    logger.error(marker, "Error processing scroll; pointer index for id $scrollPointerId not found. Did any MotionEvents get skipped?")
                    return false
                }
                // dx is positive when the finger moves left. When it first exceeds the slop, the
                // slop is subtracted so the card does not jump; for example, a 20 px move with a
                // slop of 8 scrolls 12 px.
                var dx = lastTouchX - event.x
                if (scrollState != ScrollState.DRAGGING) {
                    if (scrollChild != null && abs(dx) > touchSlop) {
                        if (dx > 0) {
                            dx -= touchSlop
                        } else {
                            dx += touchSlop
                        }
                        setScrollState(ScrollState.DRAGGING, scrollChild)
                    }
                }
                if (scrollState == ScrollState.DRAGGING) {
                    lastTouchX = event.x
                    lastTouchY = event.y
                    if (scrollChild == null) throw IllegalStateException()
                    scrollBy(dx, event)
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP -> {
                velocityTracker?.addMovement(event)
                doNotAddEvent = true
                // Units of 1000 give pixels per second, capped at maxFlingVelocity; std is negated
                // to match scrollBy's sign and is 0 when no child was grabbed, so no fling is
                // tried.
                velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val std = -(if (scrollChild != null) velocityTracker?.getXVelocity(scrollPointerId) ?: 0f else 0f)
                val fling = std != 0f && fling(std)
                if (!fling) {
                    resetScroll()
                    glow.considerReleasingGlowsOnScroll(-std.roundToInt(), 0)
                    glow.absorbGlows(std.roundToInt(), 0)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                cancelScroll()
                glow.releaseGlows()
            }
        }

        // ACTION_UP was already added before computing velocity, so it is not added twice.
        if (!doNotAddEvent) {
            velocityTracker?.addMovement(event)
        }

        // Always true so that this view receives the rest of the gesture.
        return true
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        // Keep track of when the target view is actually being dragged, which should _not_
        // include the initial down event.
        if (target == nestedScrollTarget && !nestedScrollTargetIsBeingDragged && dxConsumed != 0) {
            nestedScrollTargetIsBeingDragged = true
            nestedScrollTargetWasUnableToScroll = false
        }
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        if (scrollAxis and axes != 0) {
            nestedScrollTarget = target
            nestedScrollTargetIsBeingDragged = false
            nestedScrollTargetWasUnableToScroll = false
        }
        // Dispatch up to support nested parents
        super.onNestedScrollAccepted(child, target, axes)
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        return scrollAxis and nestedScrollAxes != 0
    }

    /**
     * Clearing the target lets onInterceptTouchEvent handle touches again.
     */
    override fun onStopNestedScroll(child: View) {
        nestedScrollTarget = null
        nestedScrollTargetIsBeingDragged = false
        nestedScrollTargetWasUnableToScroll = false
    }

    override val isDisposed: Boolean get() = coroutineScope.isDisposed

    /**
     * Cancelling the scope ends the mirror jobs, and setting items to null removes and destroys
     * every child through its setter.
     */
    override fun dispose() {
        logger.debug { "dispose" }
        coroutineScope.dispose()
        velocityTracker?.recycle()
        velocityTracker = null
        items = null
    }

    /**
     * One record per model; controller and cardStackChild stay null until addViewIfNeeded creates
     * the view.
     */
    private data class ItemView(
        val item: CardModel,
        var controller: ViewController<Any>? = null,
        var cardStackChild: CardStackChild? = null,
        var disposable: Disposable? = null,
        var job: Job? = null
    )

    private companion object {
        const val NO_POSITION = -1
    }
}
