/*
 * Animates changes to a CardStackView: removing, moving, adding and fading in cards, snapping one
 * card or the whole stack between expanded and collapsed, and scrolling a single card frame by
 * frame. Most animations are ValueAnimators registered in the identity map pending under a key,
 * either the card view or the stack itself. Starting a new animator for a key cancels the old one,
 * and end listeners unregister their animator so that onPendingAnimationsFinished fires when the
 * map becomes empty. A card's current animation kind is kept in cardStackAnimation, and removeCard
 * and addCard do nothing while it is set. Cards implementing CardStackChild start their add or
 * fade only after their state flow reports Ready.
 */
package com.obledex.app.core.components.cardstack.view

import android.view.View
import com.obledex.app.ui.foundation.R
import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.OverScroller
import androidx.core.math.MathUtils
import androidx.core.view.forEach
import androidx.core.view.isVisible
import com.obledex.app.core.android.view.ScrollingUtils
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.coroutines.JobDisposable
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.lerp
import com.obledex.app.core.utils.tryDispose
import java.util.IdentityHashMap
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

private var View.velocityY: Float?
    get() = getTag(R.id.velocityY) as? Float
    set(value) = setTag(R.id.velocityY, value)

/**
 * Falls back to the live translationY when no Float is stored; snap(cardView, ...) writes it for
 * every child so each frame interpolates from a fixed start.
 */
internal var View.rememberedTranslationY: Float
    get() = (getTag(R.id.remembered_translation_y) as? Float) ?: translationY
    set(value) = setTag(R.id.remembered_translation_y, value)

/**
 * Animated [CardStackView] mutations.
 */
class   CardStackAnimations(
    val cardstack: CardStackView,
    private val onPendingAnimationsFinished: () -> Unit = {}
) {
    internal val logger: Logger = EloLogger(CardStackSettings.logLevel)

    private val coroutineScope: DisposableCoroutineScope = cardstack.coroutineScope

    // allow us to cancel every animation
    private val pending = IdentityHashMap<Any, Animator>()

    // Keys are compared by reference, so one key holds at most one animator. The old entry is
    // removed before it is cancelled, so its end listener's removePendingAnimation finds nothing
    // and returns false.
    private fun addValueAnimator(key: Any, vararg values: Float): ValueAnimator {
        pending.remove(key)?.cancel()
        return ValueAnimator.ofFloat(*values).also { pending[key] = it }
    }

    // Removes by identity and returns true only if something was removed; the finished callback
    // fires only when such a removal empties the map, so removing an absent animator never
    // triggers it.
    internal fun removePendingAnimation(animator: Animator): Boolean = pending.values.removeAll { it === animator }.also {
        if (it && pending.isEmpty()) {
            onPendingAnimationsFinished()
        }
    }

    // Stays true until every registered animator has been removed through removePendingAnimation
    // or replaced by addValueAnimator.
    val isPending: Boolean
        get() = pending.isNotEmpty()

    // Only the stack-wide snap assigns this; both snap variants and cancelScroll cancel it.
    private var scrollAnimator: Animator? = null

    // FIXME: difference between removeCard()
    fun moveCard(cardView: View, onMoved: (View) -> Unit = {}) {
        // Requires a CardModel in the card_model tag; the cast throws if the tag is missing or of
        // another type.
        val cardModel = cardView.getTag(R.id.card_model) as CardModel
        logger.verbose { "moveCard: $cardModel, translationY=${cardView.translationY}" }

        // Unlike removeCard there is no early return here, and addValueAnimator cancels any
        // animator already running for this card.
        cardView.cardStackAnimation = CardStackAnimation.REMOVE
        cardView.alpha = 1f
        cardView.isVisible = true

        // move from current translationY to container bottom...
        val fromTransY = cardView.translationY

        // TODO: computeVerticalScrollingDuration()
        val animator = addValueAnimator(cardView, fromTransY, cardstack.layout.containerHeight).apply {
            // A null interpolator makes ValueAnimator run linearly.
            interpolator = null
            // Each frame moves the card through scrollCardTo rather than setting translationY
            // directly.
            addUpdateListener {
                val value = it.animatedValue as Float
                cardstack.scrollCardTo(cardView, value)
            }
            addListener(
                object : AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // Android calls onAnimationEnd after a cancel too; a cancelling
                        // addValueAnimator removes this entry first, so the second phase runs only
                        // when the drop finished normally.
                        if (pending[cardView] === animation) {
                            // Second phase slides the card in from cardWidth to 0 over
                            // addCardDuration, reusing the card as key so the ended drop animator
                            // is replaced.
                            cardView.cardStackAnimation = CardStackAnimation.ADD_FROM_SIDE
                            cardView.translationX = cardstack.cardWidth
                            val anim2 = addValueAnimator(cardView, cardstack.cardWidth, 0f).apply {
                                interpolator = expandInterpolator
                                duration = addCardDuration
                                addUpdateListener {
                                    val value = it.animatedValue as Float
                                    cardView.translationX = value
                                    // Requests a card relayout on every frame of the slide.
                                    cardstack.requestLayoutCards()
                                }
                                addListener(
                                    object : AnimatorListener {
                                        override fun onAnimationStart(animation: Animator) {
                                        }

                                        override fun onAnimationRepeat(animation: Animator) {
                                        }

                                        override fun onAnimationCancel(animation: Animator) {
                                        }

                                        override fun onAnimationEnd(animation: Animator) {
                                            // Clears the animation kind before unregistering, so
                                            // the card can be animated again when the finished
                                            // callback runs.
                                            cardView.cardStackAnimation = null
                                            removePendingAnimation(animation as Animator)
                                        }
                                    }
                                )
                            }
                            // The slide starts before onMoved, so the callback runs while the card
                            // is already sliding in.
                            anim2.start()
                            onMoved(cardView)

                            // ensure translationY is correct, it may have changed
                            val newTransY = cardstack.layout.translationY(cardView, cardstack.stackVisibility)
                            logger.verbose {
                                "moveCard: $cardModel after onMoved translationY=${newTransY}, stackVis=${cardstack.stackVisibility}"
                            }
                            cardView.translationY = newTransY
                            cardstack.layoutCards(true)
                        }
                    }
                }
            )
        }
        // Duration scales with parallaxCard: 0.5 gives 150 ms, 1 or more gives the full 300 ms,
        // and a negative value gives 0.
        val dy = cardstack.layout.parallaxCard(cardView)
        animator.duration = MathUtils.clamp((removeCardDuration * dy).roundToLong(), 0L, removeCardDuration)
        animator.start()
    }

    fun removeCard(
        cardView: View,
        duration: Long = -1L,
        onRemoval: (View) -> Unit = {}
    ) {
        // A card already marked with any animation kind, including REMOVE from an earlier call or
        // moveCard, is left untouched.
        if (cardView.cardStackAnimation != null) {
            return
        }

        logger.verbose(
            "removeCard: {}, translationY={}",
            cardView.getTag(R.id.card_model) as CardModel,
            cardView.translationY
        )

        cardView.cardStackAnimation = CardStackAnimation.REMOVE
        cardView.alpha = 1f
        cardView.isVisible = true

        // move from current translationY to container bottom...
        val fromTransY = cardView.translationY

        // TODO: computeVerticalScrollingDuration()
        val animation: ValueAnimator = addValueAnimator(
            cardView,
            fromTransY,
            cardstack.layout.containerHeight
        ).apply {
            // Linear, like the drop in moveCard.
            interpolator = null
            addUpdateListener {
                val value = it.animatedValue as Float
                cardstack.scrollCardTo(cardView, value)
            }
            addListener(
                object : AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    // Also runs after a cancel, so the card is hidden and onRemoval runs even when
                    // cancelAnimation stops the drop.
                    override fun onAnimationEnd(animation: Animator) {
                        cardView.setTag(R.id.card_stack_animation, null)
                        cardView.alpha = 0f
                        onRemoval(cardView)
                        removePendingAnimation(animation as Animator)
                    }
                }
            )
        }
        // -1 means derive the duration: parallaxCard 0.4 gives 120 ms and 2.0 gives 600 ms, since
        // only a 1 ms floor applies here; any other value is used as given.
        if (duration == -1L) {
            val dy = cardstack.layout.parallaxCard(cardView)
            animation.duration = max((removeCardDuration * dy).roundToLong(), 1L)
        } else {
            animation.duration = duration
        }
        animation.start()
    }

    internal fun addCard(cardView: View, animation: CardStackAnimation = CardStackAnimation.ADD_FROM_SIDE) {
        // Same guard as removeCard, so an add never overlaps another animation on the card.
        if (cardView.cardStackAnimation != null) {
            return
        }

        logger.verbose("addCard: {}", cardView.getTag(R.id.card_model) as CardModel)
        cardView.cardStackAnimation = animation
        cardView.alpha = 1f
        cardView.isVisible = true
        // Non-null only for CardStackChild cards, which must report Ready before the animation
        // starts.
        val card = cardView as? CardStackChild
        // Only ADD_FROM_SIDE and ADD_FROM_BOTTOM are accepted; any other kind throws.
        val animator = when (animation) {
            CardStackAnimation.ADD_FROM_SIDE -> {
                cardView.translationX = cardstack.cardWidth
                val initVal = cardstack.cardWidth
                addValueAnimator(cardView, initVal, 0f).apply {
                    interpolator = expandInterpolator
                    duration = addCardDuration
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        cardView.translationX = value
                        cardstack.requestLayoutCards()
                    }
                }
            }

            CardStackAnimation.ADD_FROM_BOTTOM -> {
                cardView.translationX = 0f
                val fromTransY = cardstack.layout.containerHeight
                cardView.translationY = fromTransY
                cardView.alpha = 0f
                // Progress 0 to 1 serves as both alpha and interpolation fraction, over a fixed
                // 300 ms.
                addValueAnimator(cardView, 0f, 1f).apply {
                    interpolator = expandInterpolator
                    duration = 300
                    addUpdateListener {
                        // Target is recomputed each frame so it follows stackVisibility changes.
                        // With containerHeight 1000, target 200 and progress 0.5, the card is at
                        // 600 with alpha 0.5.
                        val toTransY = cardstack.layout.translationY(cardView, cardstack.stackVisibility)
                        val alpha = it.animatedValue as Float

                        cardView.alpha = alpha
                        cardstack.scrollCardTo(cardView, lerp(fromTransY, toTransY, alpha))
                    }
                }
            }

            else -> throw IllegalArgumentException("invalid animation $animation")
        }
        animator.addListener(
            object : AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    cardView.cardStackAnimation = null
                    removePendingAnimation(animation as Animator)
                }
            }
        )
        // If observing the card fails, the error is logged and the animation still starts.
        if (card != null) {
            waitForCardReady(cardView) {
                if (it != null) {
                    logger.error("unable to observe card ready for {}", cardView.getTag(R.id.card_model) as CardModel)
                }
                animator.start()
            }
        } else {
            animator.start()
        }
    }


    // Uses ViewPropertyAnimator, which is not registered in pending, so isPending, cancelAnimation
    // and onPendingAnimationsFinished do not see it.
    fun fadeIn(cardView: View) {
        cardView.alpha = 0f
        val card = cardView as? CardStackChild
        if (card != null) {
            waitForCardReady(cardView) {
                if (it != null) {
                    logger.error("unable to observe card ready for {}", cardView.getTag(R.id.card_model) as CardModel)
                }
                cardView.animate().alpha(1f).start()
            }
        } else {
            cardView.animate().alpha(1f).start()
        }
    }

    // Runnable that advances an OverScroller on each animation frame and moves the card to its
    // current Y until the scroll finishes.
    private class ViewFlinger(private val cardstack: CardStackView) :
        Runnable {
        private val logger = EloLogger()
        private val scroller = OverScroller(cardstack.context)

        private var cardView: View? = null
        private var onEnd: (() -> Unit)? = null

        /**
         * Removing first keeps at most one post of this runnable queued.
         */
        private fun internalPostOnAnimation() {
            cardstack.removeCallbacks(this)
            cardstack.postOnAnimation(this)
        }

        fun abortAnimation() {
            logger.info("abort")
            scroller.abortAnimation()
        }

        /**
         * Replaces any previous card and onEnd, so only the latest scroll reports completion.
         */
        fun scrollTo(
            cardView: View,
            to: Float,
            velocity: Float = 0f,
            duration: Int = 0,
            onEnd: (() -> Unit)? = null
        ) {
            // Negative targets become 0.
            val to = max(to, 0f)

            this.cardView = cardView
            this.onEnd = onEnd

            // OverScroller works in ints, so the start and distance are rounded: from 120.6 to 300
            // gives start 121 and dy 179, ending at 300.
            var dy = to - cardView.translationY

            var duration = duration
            val min = cardstack.layout.expandedOffset(cardView)
            val max = cardstack.layout.collapsedOffset(cardView)
            // -1 derives the duration from distance, velocity and the card's expanded-to-collapsed
            // range, with 750 as the last argument.
            if (duration == -1) {
                duration = ScrollingUtils.computeVerticalScrollingDuration(dy, velocity, max - min, 750)
            }

            logger.info("startScroll: dy={}, velocity={}, duration={}", dy, velocity, duration)

            scroller.startScroll(
                0,
                cardView.translationY.roundToInt(),
                0,
                dy.roundToInt(),
                duration
            )

            internalPostOnAnimation()
        }

        /**
         * Does nothing until scrollTo has set a card.
         */
        override fun run() {
            val cardView = cardView
            if (cardView == null) {
                return
            }

            // Re-posts while the scroller is still running; once it is done, onEnd runs on that
            // frame. abortAnimation makes the next frame end.
            if (scroller.computeScrollOffset()) {
                val to = scroller.currY.toFloat()
                cardstack.scrollCardTo(cardView, to)

                internalPostOnAnimation()
            } else {
                logger.info("scrollEnded: ty={}", cardView.translationY)

                onEnd?.invoke()
            }
        }
    }

    private val flinger = ViewFlinger(cardstack)

    // Unregisters before cancelling, so the end listener's own removePendingAnimation finds
    // nothing, but its other end work still runs.
    fun cancelAnimation(view: View) {
        view.cardStackAnimation = null
        pending[view]?.run {
            removePendingAnimation(this)
            cancel()
        }
    }

    // Only disposes the card-ready wait stored by waitForCardReady; registered animators keep
    // running.
    fun cancelAllAnimations(cardView: View) {
        cardView.getTag(R.id.card_stack_wait_card_ready)?.let { tryDispose(it) }
    }

    fun cancelScroll() {
        scrollAnimator?.run {
            cancel()
            removePendingAnimation(this)
        }
    }

    // Uses the flinger's default duration and velocity.
    fun scrollTo(cardView: View, offset: Float) = flinger.scrollTo(cardView, offset)

    fun expand(cardView: View, velocityY: Float = 0f, onEnd: (() -> Unit)? = null) {
        snap(cardView = cardView, snapTo = SNAP_TOP, onEnd = onEnd)
    }

    fun collapse(cardView: View, velocityY: Float = 0f, onEnd: (() -> Unit)? = null) {
        snap(cardView = cardView, snapTo = SNAP_BOTTOM, onEnd = onEnd)
    }

    // Moves every child at once toward its expanded or collapsed offset while the given card goes
    // through scrollCardTo.
    private fun snap(cardView: View, snapTo: Int, onEnd: (() -> Unit)? = null) {
        scrollAnimator?.cancel()

        val expandedY = cardstack.layout.expandedOffset(cardView)
        val collapsedY = cardstack.layout.collapsedOffset(cardView)
        val maxScroll = collapsedY - expandedY

        val fromTransY = cardView.translationY
        // Start positions are captured once so each frame interpolates from them, not from the
        // previous frame.
        cardstack.forEach {
            it.rememberedTranslationY = it.translationY
        }

        // dy is the distance still to travel: with expanded 100, collapsed 900 and the card at
        // 500, it is 400 either way.
        val dy = if (snapTo == SNAP_TOP) {
            fromTransY - expandedY
        } else {
            maxScroll - (fromTransY - expandedY)
        }
        // 400 of 800 gives 0.5, so 250 ms; the clamp then keeps the duration between 150 and 300
        // ms.
        val dyPercent = dy / maxScroll
        val duration = (500L * dyPercent).roundToLong()
        logger.verbose("snapCard: to={}, duration={}", if (snapTo == SNAP_TOP) "top" else "bottom", duration)

        // Keyed by the stack, so it cancels and replaces a running stack-wide snap and vice versa.
        addValueAnimator(cardstack, 0f, 1f).apply {
            // Card layout stays blocked until one of the listeners below clears the flag on cancel
            // or end.
            cardstack.layout.disallowLayoutCards = true
            this.duration = MathUtils.clamp(duration, 150L, 300L)
            currentPlayTime = 0
            interpolator = expandInterpolator
            addUpdateListener { animation ->
                val percent = animation.animatedValue as Float
                // End offsets are recomputed every frame, so they follow layout changes during the
                // snap.
                cardstack.forEach {
                    val endT = if (snapTo == SNAP_TOP) {
                        cardstack.layout.expandedOffset(it)
                    } else {
                        cardstack.layout.collapsedOffset(it)
                    }
                    // Only the dragged card goes through scrollCardTo, with false as its last
                    // argument; the others get translationY directly.
                    if (it == cardView) {
                        val lerp = lerp(it.rememberedTranslationY, endT, percent)
                        cardstack.scrollCardTo(it, lerp, false)
                    } else {
                        it.translationY = lerp(it.rememberedTranslationY, endT, percent)
                    }
                }
            }
            addListener(object : AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                // Android follows a cancel with onAnimationEnd, so the second listener also runs
                // and onEnd is called after a cancel.
                override fun onAnimationCancel(animation: Animator) {
                    logger.verbose { "snapCard: canceled" }
                    cardstack.layout.disallowLayoutCards = false
                }
            })
            addListener(object : AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    cardstack.layout.disallowLayoutCards = false
                    removePendingAnimation(animation)
                    onEnd?.invoke()
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
            })
            start()
        }
    }

    fun expand(onEnd: (() -> Unit)? = null) {
        logger.verbose("expand: layoutMode={}, stackVisibility={}", cardstack.layoutMode, cardstack.stackVisibility)
        snap(snapTo = SNAP_TOP, velocity = 0f, onEnd = onEnd)
    }

    fun collapse(velocityY: Float = 0f, onEnd: (() -> Unit)? = null) {
        logger.verbose("collapse: layoutMode={}", cardstack.layoutMode)
        snap(snapTo = SNAP_BOTTOM, velocity = velocityY, onEnd = onEnd)
    }

    // Animates stackVisibility toward 1 for SNAP_TOP and 0 for SNAP_BOTTOM.
    private fun snap(snapTo: Int, velocity: Float = 0f, onEnd: (() -> Unit)? = null) {
        scrollAnimator?.cancel()

        val dest = if (snapTo == SNAP_TOP) 1f else 0f
        // Already at the target, so onEnd runs at once without animating or touching pending.
        if (cardstack.stackVisibility == dest) {
            onEnd?.invoke()
            return
        }

        // Proportional to the remaining distance without clamping: from 0.3, expanding takes 350
        // ms and collapsing 150 ms.
        val duration: Long = if (snapTo == SNAP_TOP) {
            (500 * (1 - cardstack.stackVisibility)).roundToLong()
        } else {
            (500 * cardstack.stackVisibility).roundToLong()
        }

        // Same key as the per-card snap, so the two cancel each other.
        val animator = addValueAnimator(cardstack, cardstack.stackVisibility, dest).apply {
            this.duration = duration
            currentPlayTime = 0
            interpolator = expandInterpolator
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                cardstack.stackVisibility = value
            }
            addListener(object : AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    logger.verbose("snapped desired stack vis to {}", cardstack.stackVisibility)
                    // Relays out the cards once at the final visibility, then unregisters and
                    // calls onEnd.
                    cardstack.layoutCards()
                    removePendingAnimation(animation)
                    onEnd?.invoke()
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
            })
        }
        // Kept so cancelScroll and later snaps can cancel it.
        scrollAnimator = animator
        animator.start()
    }

    // The movement is left to the stack's onTopCardDown; velocityY is only logged.
    fun moveTopCardDown(cardView: View, velocityY: Float, onEnd: (() -> Unit)? = null) {
        logger.verbose { "moveTopCardDown: velocity=$velocityY; card=${cardView.cardModel}" }
        cardstack.onTopCardDown(cardView, onEnd)
    }

    // For CardStackChild views, onReady runs on the main thread at the first state whose viewState
    // is Ready. After an error, catch reports it and firstOrNull yields null, so onReady runs once
    // either way; other views are reported ready at once.
    private fun waitForCardReady(view: View, onReady: (Throwable?) -> Unit) {
        val card = view as? CardStackChild
        if (card != null) {
            // The JobDisposable is stored in a tag so cancelAllAnimations can stop the wait.
            view.setTag(R.id.card_stack_wait_card_ready, JobDisposable(coroutineScope.launch(Dispatchers.Main) {
                card.filter { it.viewState == CardViewState.Ready }
                    .catch { onReady(it) }
                    .firstOrNull()?.let {
                        onReady(null)
                    }
            }))
        } else {
            onReady(null)
        }
    }

    companion object {
        /**
         * Only compared for equality to pick the snap direction.
         */
        private const val SNAP_TOP = 0
        private const val SNAP_BOTTOM = 1
    }

    // Decelerating curve shared by the add and snap animations; the durations are milliseconds.
    private val expandInterpolator = DecelerateInterpolator(2f)
    private val removeCardDuration = 300L
    private val addCardDuration = 750L
}
