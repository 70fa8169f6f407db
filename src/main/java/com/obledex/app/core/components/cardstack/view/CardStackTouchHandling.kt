/*
 * Turns raw touch events on a CardStackView into vertical card drags, flings and clicks.
 * onInterceptTouchEvent finds the card under the finger on ACTION_DOWN and claims the gesture once
 * vertical movement passes the touch slop. onTouchEvent then moves that card through
 * animations.scrollTo, clamped to the layout's drag limits, and on ACTION_UP flings, settles or
 * resets it. Both paths share the touch coordinates, touchChild and a scroll state that uses
 * ViewDragHelper's IDLE, DRAGGING and SETTLING constants. setScrollState is where the state
 * changes and cardStackView is told to start or stop dragging.
 */
package com.obledex.app.core.components.cardstack.view

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration

import androidx.core.math.MathUtils
import androidx.customview.widget.ViewDragHelper

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock

import kotlin.math.abs

/**
 * VelocityTracker.obtain in onTouchEvent is matched by recycle only in destroy, not within the
 * same call.
 */
@SuppressLint("Recycle")
class CardStackTouchHandling(private val cardStackView: CardStackView) {

    private val logger: Logger = EloLogger(CardStackSettings.logLevel)

    /**
     * Card being dragged or settled; null while idle. It is set only through setScrollChild, which
     * also caches that card's drag limits.
     */
    private var scrollChild: View? = null

    /**
     * Id of the first pointer at ACTION_DOWN in onTouchEvent; velocity is read for this id, and
     * ACTION_MOVE gives up if the id is missing from the event.
     */
    private var scrollPointerId = 0
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Down position; the slop checks and the drag offset are measured from here, so they use the
     * total movement since down.
     */
    private var initialTouchX = 0f
    private var initialTouchY = 0f
    /**
     * Card picked by findTouchChild on ACTION_DOWN; cleared on up and cancel, and it drives both
     * methods' return values.
     */
    private var touchChild: View? = null
    /**
     * Written at the end of every onTouchEvent call; fling compares against it to reject stale
     * velocity.
     */
    private var lastEventTimestamp: Long = 0

    private var scrollState = ViewDragHelper.STATE_IDLE
    private var horizontalScrollDetected = false
    /**
     * True only when the drag began with the stack fully expanded and the card at index 0; fling
     * then chooses between moveTopCardDown and expand.
     */
    internal var topCardDragging = false
    /**
     * Card translationY when dragging began; ACTION_MOVE adds the finger's total vertical movement
     * to it.
     */
    private var scrollStartOffset = 0f
    private var maxDraggingTop = 0f
    private var maxDraggingBottom = 0f
    /**
     * When true, onInterceptTouchEvent cancels any scroll and never intercepts.
     */
    var skipTouchInterception = false

    private val touchSlop: Int
    private var velocityTracker: VelocityTracker? = null
    internal val minFlingVelocity: Int
    private val maxFlingVelocity: Int

    init {
        val configuration = ViewConfiguration.get(cardStackView.context)
        touchSlop = configuration.scaledTouchSlop
        minFlingVelocity = configuration.scaledMinimumFlingVelocity
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity
    }

    /**
     * No-op when the same view is passed again; setting null keeps the previous card's cached
     * limits.
     */
    private fun setScrollChild(value: View?) {
        if (scrollChild == value) return
        scrollChild = value
        logger.verbose("setScrollChild={}", scrollChild?.cardModel)
        scrollChild?.let {
            maxDraggingTop = cardStackView.layout.maxDraggingTop(it)
            maxDraggingBottom = cardStackView.layout.maxDraggingBottom(it)
        }
    }

    internal val isScrollIdle get() = scrollState == ViewDragHelper.STATE_IDLE

    /**
     * Returns early only if both state and card are unchanged, so the same state with another card
     * still rebinds. SETTLING only records state and card; the callbacks of the settle animations
     * move it to IDLE.
     */
    private fun setScrollState(state: Int, child: View, pickCard: Boolean = false) {
        if (scrollState == state && child == scrollChild) return
        logger.verbose { "setScrollState: state=$scrollState -> $state, child=${child.cardModel}, pickCard=$pickCard" }
        scrollState = state
        setScrollChild(child)
        when (scrollState) {
            ViewDragHelper.STATE_DRAGGING -> {
                // Evaluated once, at the start of the drag.
                topCardDragging = cardStackView.stackVisibility == 1f && cardStackView.indexOf(child, false) == 0
                scrollStartOffset = scrollChild?.translationY ?: 0f
                cardStackView.startDragging(child)
            }
            ViewDragHelper.STATE_IDLE -> {
                // scrollChild is cleared before stopDragging, so the card is no longer bound when
                // the view reacts.
                setScrollChild(null)
                cardStackView.stopDragging(pickCard)
            }
        }
    }

    fun destroy() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    private fun cancelScroll() {
        logger.verbose("cancelScroll")
        resetScroll()
    }

    /**
     * Decides how a released card ends when no fling happens. The velocity tracker is cleared even
     * when no card is bound.
     */
    private fun resetScroll() {
        val stackVisibility = cardStackView.stackVisibility
        logger.verbose { "resetScroll: stackVisibility=${stackVisibility}" }
        velocityTracker?.clear()
        val child = scrollChild ?: return

        when {
            // Stack almost expanded, bounds exclusive: animate to fully expanded and go idle when
            // that finishes.
            stackVisibility > 0.9f && stackVisibility < 1f -> {
                setScrollState(ViewDragHelper.STATE_SETTLING, child)
                cardStackView.animations.expand(child) {
                    setScrollState(ViewDragHelper.STATE_IDLE, child)
                }
            }

            // Stack almost collapsed, bounds exclusive: animate to collapsed and go idle
            // afterwards.
            stackVisibility < 0.1f && stackVisibility > 0f -> {
                setScrollState(ViewDragHelper.STATE_SETTLING, child)
                cardStackView.animations.collapse(child) {
                    setScrollState(ViewDragHelper.STATE_IDLE, child)
                }
            }

            else -> {
                // Relative drag position of the card between its top and bottom limits
                val i = if ((cardStackView.items?.size ?: 0) > 1) {
                    val minY = cardStackView.layout.maxDraggingTop(child)
                    val maxY = cardStackView.layout.maxDraggingBottom(child)
                    MathUtils.clamp(1f - (child.translationY - minY) / (maxY - minY), 0f, 1f)
                } else -1f
                setScrollState(ViewDragHelper.STATE_IDLE, child, 0.1f <= i && i <= 0.9f)
            }
        }
    }

    /**
     * yvel arrives negated from onTouchEvent, so a positive value means the finger moved up.
     * Returns false when nothing is flung, and the caller then falls back to resetScroll.
     */
    private fun fling(yvel: Float): Boolean {
        val child = scrollChild ?: return false
        // Only fling when the last touch event happened recently enough
        if (abs(yvel) < minFlingVelocity || EloClock.currentTimeMillis() - lastEventTimestamp > 150L) {
            return false
        }

        logger.verbose { "fling: yvel=$yvel, minFlingVelocity=${minFlingVelocity}, topCardDragging=$topCardDragging" }

        if (topCardDragging) {
            setScrollState(ViewDragHelper.STATE_SETTLING, child)
            // A fast downward flick of the top card moves it down; anything else expands. Example:
            // minFlingVelocity 100, yvel -300 gives 300 > 100, so moveTopCardDown.
            if (-yvel > minFlingVelocity) {
                cardStackView.animations.moveTopCardDown(child, yvel) {
                    setScrollState(ViewDragHelper.STATE_IDLE, child)
                }
            } else {
                cardStackView.animations.expand(child, yvel) {
                    setScrollState(ViewDragHelper.STATE_IDLE, child)
                }
            }
        } else if (abs(yvel) > minFlingVelocity) {
            setScrollState(ViewDragHelper.STATE_SETTLING, child)
            if (yvel > 0) {
                cardStackView.animations.expand(child, yvel) {
                    setScrollState(ViewDragHelper.STATE_IDLE, child)
                }
            } else {
                cardStackView.animations.collapse(child, yvel) {
                    logger.verbose("fling: collapse finished")
                    setScrollState(ViewDragHelper.STATE_IDLE, child)
                }
            }
        } else {
            return false
        }
        return true
    }

    /**
     * Cards animating in with ADD_FROM_SIDE are never picked. Something must be under the finger
     * before either redirect below applies.
     */
    private fun findTouchChild(e: MotionEvent): View? {
        if (cardStackView.childCount == 0) return null
        val touchChild = cardStackView.findChildUnder(e)?.takeIf { it.cardStackAnimation != CardStackAnimation.ADD_FROM_SIDE }
            ?: return null
        when (cardStackView.stackVisibility) {
            0f -> {
                // Fully collapsed: any hit maps to the last child, as long as that child is not
                // ADD_FROM_SIDE.
                return cardStackView.lastChild()?.takeIf {
                    it.cardStackAnimation != CardStackAnimation.ADD_FROM_SIDE
                }
            }
            1f -> {
                // Fully expanded: a card other than the first visible one whose translationY is
                // above maxOffsetBottom redirects to visibleChild(maxIndex + 1) when that exists.
                if (touchChild != cardStackView.visibleChild(0) && touchChild.translationY < cardStackView.layout.maxOffsetBottom) {
                    cardStackView.visibleChild(cardStackView.layout.maxIndex + 1)?.let { return it }
                }
            }
        }
        return touchChild
    }

    fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (skipTouchInterception) {
            cancelScroll()
            return false
        }

        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                logger.verbose("onInterceptTouchEvent: ACTION_DOWN")
                lastTouchX = e.x
                lastTouchY = e.y
                initialTouchX = lastTouchX
                initialTouchY = lastTouchY
                val tmpTouchChild = findTouchChild(e)
                // A CardStackChild at index 0 that refuses interception keeps the gesture; the
                // scroll is cancelled, and touchChild is not replaced.
                if (tmpTouchChild is CardStackChild && tmpTouchChild.disallowInterceptTouchEvents() && cardStackView.indexOf(tmpTouchChild) == 0) {
                    cancelScroll()
                    return false
                } else {
                    touchChild = tmpTouchChild
                }

                horizontalScrollDetected = false
                touchChild?.let {
                    // A touch during a settle animation grabs the card: the parent may not
                    // intercept, dragging starts at once, and the running animations are cancelled
                    // so the finger takes over.
                    if (scrollState == ViewDragHelper.STATE_SETTLING) {
                        cardStackView.parent.requestDisallowInterceptTouchEvent(true)
                        setScrollState(ViewDragHelper.STATE_DRAGGING, it)
                        cardStackView.layout.pickCard = null
                        cardStackView.animations.cancelAnimation(touchChild!!)
                        cardStackView.animations.cancelAnimation(cardStackView)
                        cardStackView.animations.cancelScroll()
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                logger.verbose("onInterceptTouchEvent: ACTION_UP")
                touchChild = null
            }

            MotionEvent.ACTION_MOVE -> {
                // Measured from the down position, so slow horizontal drift adds up until it
                // passes the slop.
                if (abs(e.x - initialTouchX) > touchSlop) {
                    horizontalScrollDetected = true
                }
                if (!horizontalScrollDetected && scrollState != ViewDragHelper.STATE_DRAGGING) {
                    val dy: Float = e.y - initialTouchY

                    val tmpTouchChild = touchChild
                    if (tmpTouchChild is CardStackChild && tmpTouchChild.disallowInterceptTouchEvents() && cardStackView.indexOf(touchChild) == 0) {
                        touchChild = null
                        cancelScroll()
                        return false
                    } else {
                        if (tmpTouchChild != null) {
                            if (abs(dy) > touchSlop) {
                                // Only updated when a drag starts, so until then lastTouchY still
                                // holds the down position.
                                lastTouchY = e.y
                                setScrollState(ViewDragHelper.STATE_DRAGGING, tmpTouchChild)
                            }
                        }
                    }
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                logger.verbose("onInterceptTouchEvent: ACTION_CANCEL")
                touchChild = null
                cancelScroll()
            }
        }

        // Claims the gesture while dragging, when the touched card is behind the top one, or when
        // the stack is collapsed and a card was hit.
        return scrollState == ViewDragHelper.STATE_DRAGGING || cardStackView.indexOf(touchChild) > 0 || cardStackView.stackVisibility == 0f && touchChild != null
    }

    /**
     * Receives the gesture after interception, or events no child consumed. The tracker is created
     * lazily and reused across gestures.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }

        var canceled = false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                logger.verbose("onTouchEvent: ACTION_DOWN")
                lastTouchX = event.x
                lastTouchY = event.y
                initialTouchX = lastTouchX
                initialTouchY = lastTouchY
                scrollPointerId = event.getPointerId(0)
                horizontalScrollDetected = false

                touchChild = findTouchChild(event)
                velocityTracker?.clear()
                touchChild?.let {
                    cardStackView.layout.pickCard = null
                    cardStackView.animations.cancelAnimation(touchChild!!)
                    cardStackView.animations.cancelAnimation(cardStackView)
                    cardStackView.animations.cancelScroll()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // The pointer tracked since ACTION_DOWN must still be present; otherwise the event
                // is rejected.
                if (event.findPointerIndex(scrollPointerId) < 0) {
                    logger.error { "Error processing scroll; pointer index for id $scrollPointerId not found. Did any MotionEvents get skipped?" }
                    return false
                }

                if (abs(event.x - initialTouchX) > touchSlop) {
                    horizontalScrollDetected = true
                }

                // lastTouchY changes only on down and while dragging, so before a drag starts this
                // is the total movement since down.
                val dy: Float = lastTouchY - event.y

                if (!horizontalScrollDetected && scrollState != ViewDragHelper.STATE_DRAGGING) {
                    val tmpTouchChild = touchChild
                    if (tmpTouchChild != null) {
                        if (abs(dy) > touchSlop) {
                            setScrollState(ViewDragHelper.STATE_DRAGGING, tmpTouchChild)
                        }
                    }
                }

                if (scrollState == ViewDragHelper.STATE_DRAGGING) {
                    lastTouchX = event.x
                    lastTouchY = event.y
                    scrollChild?.let {
                        // Target is start offset plus total finger movement, clamped. Example:
                        // start 50, finger down 30 gives 80, then limited to
                        // maxDraggingTop..maxDraggingBottom.
                        cardStackView.animations.scrollTo(
                            it,
                            MathUtils.clamp(
                                scrollStartOffset + (event.y - initialTouchY),
                                cardStackView.layout.maxDraggingTop(it),
                                cardStackView.layout.maxDraggingBottom(it),
                            )
                        )
                        // Repeated on every move so the parent cannot take the gesture mid-drag.
                        cardStackView.parent.requestDisallowInterceptTouchEvent(true)
                    } ?: throw IllegalStateException()
                }
            }

            MotionEvent.ACTION_UP -> {
                logger.verbose("onTouchEvent: ACTION_UP")
                // The up event is added to the tracker here before velocity is computed, so the
                // general add below is skipped.
                canceled = true

                velocityTracker?.addMovement(event)
                // Units of 1000 give pixels per second, capped at maxFlingVelocity.
                velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                // Negated so upward movement is positive; zero when no card was dragged.
                val yvel: Float = if (scrollChild != null) {
                    -(velocityTracker?.getYVelocity(scrollPointerId) ?: 0f)
                } else {
                    0f
                }

                // A release that never reached DRAGGING counts as a click on the touched card.
                if (scrollState != ViewDragHelper.STATE_DRAGGING) {
                    touchChild?.let { cardStackView.onCardClicked(it) }
                }

                // Zero velocity skips fling and settles the card by position.
                if (yvel == 0f || !fling(yvel)) {
                    resetScroll()
                }

                // A release with no card picked while the stack is showing collapses the whole
                // stack.
                if (touchChild == null && !cardStackView.items.isNullOrEmpty() && cardStackView.stackVisibility > 0f) {
                    cardStackView.collapse()
                }

                touchChild = null
            }

            MotionEvent.ACTION_CANCEL -> {
                logger.verbose("onTouchEvent: ACTION_CANCEL")
                touchChild = null
                cancelScroll()
            }
        }

        if (!canceled) {
            velocityTracker?.addMovement(event)
        }

        // Stamped after processing, so fling on ACTION_UP measures against the previous event.
        lastEventTimestamp = EloClock.currentTimeMillis()
        // Keeps receiving events while a card was picked or the stack is at least partly visible.
        return touchChild != null || cardStackView.stackVisibility > 0f
    }

}
