/*
 * Computes where each card view of a stack sits vertically, then writes the result to the view's
 * translationY and alpha. Cached metrics come from the container height, bottom offsets, card
 * title height and top window inset, and the setters below recompute them. Each card has a
 * collapsed offset, fanned up to collapsedHeight above the bottom, and an expanded offset, stacked
 * upward one title height per card up to maxIndex and then fanned between maxOffsetBottom and
 * maxOffsetTop. layout blends the two by stackVisibility, follows the dragged or picked card, and
 * moves cards that are being added or removed using their parallax. updateCards must supply the
 * current list before layout or any offset query.
 */
package com.obledex.app.core.components.cardstack.view

import android.view.View
import androidx.core.math.MathUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.lerp
import com.obledex.app.ui.foundation.R
import kotlin.math.roundToInt

internal class CardStackLayout(
    private val container: View,
    private val cardTitleHeight: Int,
    private val cardWidth: Int,
    private val cardHeight: Int,
    val maxVisibleCardCount: Int = Int.MAX_VALUE,
) {
    private val logger = EloLogger(CardStackSettings.logLevel)
    var containerHeight: Int = 0
        set(height) {
            // An unchanged height returns early; the other setters recompute the metrics on every
            // assignment.
            if (field == height) {
                return
            }
            field = height
            updateMetrics()
        }
    var collapsedBottomOffset: Int = 0
        set(offset) {
            field = offset
            updateMetrics()
        }
    var expandedBottomOffset: Int = 0
        set(offset) {
            field = offset
            updateMetrics()
        }
    var collapsedHeight: Int = 0
        set(height) {
            field = height
            updateMetrics()
        }
    private var collapsedOffset: Float = 0f
    private var expandedOffset: Float = 0f
    private var maxOffsetTop = 0f
    var maxOffsetBottom = 0f
    private var maxCardCount = 0
    var maxIndex = 0

    var disallowLayoutCards = false
    private val interpolator = Interpolator()
    private val fanTopCardTitleHeightFactor: Float = 1f
    private val fanCardCount = 4

    private val childCount: Int get() = cards.size
    private val cards = ArrayList<View>()

    var pickCard: View? = null
    var draggingChild: View? = null

    init {
        // All inputs are still zero here, so these metrics are only placeholders until the setters
        // run.
        updateMetrics()
    }

    fun updateCards(cards: List<View>) {
        this.cards.clear()
        this.cards.addAll(cards)
    }

    private fun updateMetrics() {
        // rootWindowInsets is null while the container is detached, so the inset then counts as 0.
        val statusBarHeight = container.rootWindowInsets?.systemWindowInsetTop?.toFloat() ?: 0f
        collapsedOffset = containerHeight - collapsedBottomOffset.toFloat()
        expandedOffset = (containerHeight - cardHeight - expandedBottomOffset).toFloat()
        // Example: containerHeight 2000, cardHeight 600, expandedBottomOffset 100 give
        // expandedOffset 1300. A status bar of 100 and title height 120 give 1200/120 = 10, so
        // maxIndex is 9, maxOffsetBottom is 1300 - 1080 = 220 and maxOffsetTop is max(100, 100) =
        // 100.
        maxIndex = maxOf((expandedOffset - statusBarHeight).div(cardTitleHeight).roundToInt() - 1, 0)
        maxCardCount = maxIndex + 1
        maxOffsetBottom = expandedOffset - maxIndex * cardTitleHeight
        maxOffsetTop = maxOf(maxOffsetBottom - cardTitleHeight, container.rootWindowInsets?.systemWindowInsetTop?.toFloat() ?: 0f)
    }

    private fun bottomIndex(): Int {
        // This is the last index that still gets a stacked slot: 2 for three cards when maxIndex
        // is 9, and -1 for an empty list.
        return minOf(childCount, maxIndex + 1) - 1
    }

    internal fun collapsedOffset(view: View): Float = collapsedOffset(index = indexOfCard(view))

    private fun collapsedOffset(index: Int): Float {
        // The divisor is the card count, capped at fanCardCount and at least 1. With three cards,
        // index 1 rises by the interpolated 1/3 of collapsedHeight, and any index at or past the
        // divisor reaches the full height.
        val linearFraction: Float = index.toFloat() / minOf(fanCardCount, maxOf(cards.size, 1))
        return collapsedOffset - lerp(
            aValue = 0f,
            bValue = collapsedHeight.toFloat(),
            fraction = interpolator.getInterpolation(minOf(1f, linearFraction))
        )
    }

    internal fun expandedOffset(view: View) = expandedOffset(index = indexOfCard(view))

    private fun indexOfCard(view: View): Int {
        // Cards marked REMOVE take no slot, so cards behind them move up; a view that is absent
        // yields -1.
        val animatingCards = cards.filter { it.cardStackAnimation != CardStackAnimation.REMOVE }
        return animatingCards.indexOf(view)
    }

    internal fun expandedOffset(index: Int): Float {
        // Stacked region: for example, index 2 sits at 1300 - 2*120 = 1060. Past maxIndex, cards
        // are fanned between maxOffsetBottom and maxOffsetTop; with 14 cards and maxIndex 9, index
        // 11 uses the interpolated fraction 2/min(4, 5) = 0.4.
        return if (index <= maxIndex) {
            expandedOffset - index * cardTitleHeight
        } else {
            val linearFraction = (index - maxIndex).toFloat() / minOf(fanCardCount, maxOf(cards.size - maxIndex, 1))
            lerp(
                maxOffsetBottom,
                maxOffsetTop,
                interpolator.getInterpolation(minOf(1f, linearFraction))
            )
        }
    }

    fun parallaxCard(card: View, cardIndex: Int? = null): Float {
        // A card with no animation tag has no parallax.
        val animation = card.getTag(R.id.card_stack_animation) as? CardStackAnimation
            ?: return 0f
        return parallaxCard(card, cardIndex, animation)
    }

    private fun parallaxCard(card: View, cardIndex: Int? = null, animation: CardStackAnimation? = null): Float {
        val index = cardIndex ?: cards.indexOf(card)
        // For vertical animations, this is the share of the path from the container bottom to the
        // expanded slot already covered: containerHeight 2000, slot 1060 and translationY 1530
        // give 470/940 = 0.5. Otherwise it is the horizontal shift in card widths.
        return if (isAnimatingY(animation))
            (containerHeight - card.translationY) / (containerHeight - expandedOffset(index))
        else card.translationX / cardWidth
    }

    private fun isAnimatingY(animation: CardStackAnimation?): Boolean {
        return when (animation) {
            CardStackAnimation.REMOVE,
            CardStackAnimation.ADD_FROM_BOTTOM -> true
            else -> false
        }
    }

    private fun offset(
        startCardIndex: Int, endCardIndex: Int,
        stackVisibility: Float,
        fraction: Float, fanTop: Float? = null
    ): Float {
        if (startCardIndex == endCardIndex) return offset(endCardIndex, fanTop, stackVisibility)

        // The start index goes to bValue and the end index to aValue, so the fraction moves from
        // the end card's offset toward the start card's.
        return lerp(
            bValue = offset(startCardIndex, fanTop, stackVisibility),
            aValue = offset(endCardIndex, fanTop, stackVisibility),
            fraction = fraction
        )
    }

    private fun offset(cardIndex: Int, fanTop: Float?, stackVisibility: Float): Float {
        // While a card is dragged or picked, it follows its own translationY. Every other card
        // keeps one title height per index away from it, clamped to its own expanded and collapsed
        // offsets: with the dragged card at index 1 and 800, index 3 gets 800 - 240 = 560 before
        // clamping.
        return if (fanTop != null) {
            val lDraggingChild = draggingChild ?: pickCard
            if (lDraggingChild != null) {
                val draggingIndex = indexOfCard(lDraggingChild)

                when (cardIndex) {
                    draggingIndex -> lDraggingChild.translationY
                    else -> MathUtils.clamp(
                        lDraggingChild.translationY - (cardIndex - draggingIndex) * cardTitleHeight,
                        expandedOffset(cardIndex),
                        collapsedOffset(cardIndex)
                    )

                }

            } else {
                lerp(expandedOffset(cardIndex), collapsedOffset(cardIndex), 1f - stackVisibility)
            }
        } else {
            lerp(collapsedOffset(cardIndex), expandedOffset(cardIndex), stackVisibility)
        }
    }

    private fun computeParallax(child: View, topCardDragging: View?, cards: List<View>, stackVisibility: Float): Float? {
        val animation = child.getTag(R.id.card_stack_animation) as? CardStackAnimation
        return when {
            // When the top card is dragged at full visibility, this returns 1 to 2 above its
            // expanded slot and 0 to 1 below it. Example: slot 1300 and maxOffsetTop 100 give a
            // range of 1200, so translationY 700 yields 1.5. With containerHeight 2000,
            // translationY 1650 yields 1 - 350/700 = 0.5.
            stackVisibility == 1f && child == topCardDragging -> {
                val topExpandedOffset = expandedOffset(0)
                if (child.translationY < topExpandedOffset) {
                    val maxTranslationY = topExpandedOffset - maxOffsetTop
                    val lerp = minOf(topExpandedOffset - child.translationY, maxTranslationY)
                    MathUtils.clamp(lerp / maxTranslationY + 1f, 1f, 2f)
                } else {
                    val maxTranslationY = containerHeight - topExpandedOffset
                    val lerp = minOf(child.translationY - topExpandedOffset, maxTranslationY)
                    MathUtils.clamp(1 - lerp / maxTranslationY, 0f, 2f)
                }
            }
            // Cards without an animation return null and add nothing to the running average in
            // layout.
            animation != null -> parallaxCard(child, cards.indexOf(child), animation)
            else -> null
        }
    }

    private fun computeFanTop(cards: List<View>): Float? {
        val dragging = draggingChild ?: pickCard ?: return null
        val animatingCards = cards.filter { it.cardStackAnimation != CardStackAnimation.REMOVE }
        val index = animatingCards.indexOf(dragging)

        // The top card (index 0), or a dragged view missing from the list, produces no fan.
        if (index < 1) return null
        val translationY = dragging.translationY
        // With the factor at 1, this is one title height below the lowest stacked card's expanded
        // slot.
        val offsetWhenStack = expandedOffset(bottomIndex()) + cardTitleHeight * fanTopCardTitleHeightFactor
        val top: Float = expandedOffset(index)
        val bottom: Float = when {
            index > bottomIndex() -> expandedOffset(index)
            else -> offsetWhenStack + (bottomIndex() - index) * cardTitleHeight
        }
        // The value is 1 with the dragged card at its expanded slot and falls toward 0 as it nears
        // bottom; at or below bottom it is 0.
        return if (translationY < bottom) 1f - (translationY - top).div(bottom - top) else 0f
    }

    internal fun layout(stackVisibility: Float) {
        if (disallowLayoutCards) return

        // This is the top card only while it is dragged or picked at full visibility; it is left
        // out of nonRemoveCards.
        val animatingAlwaysView = cards.firstOrNull()
            .takeIf { stackVisibility == 1f && it == (draggingChild ?: pickCard) }
        // Cards with ADD_FROM_SIDE or ADD_FROM_BOTTOM get index -1 in this list.
        val nonAddAnimatingCards = cards
            .filter { it.getTag(R.id.card_stack_animation) !in listOf(CardStackAnimation.ADD_FROM_SIDE, CardStackAnimation.ADD_FROM_BOTTOM) }
        val nonRemoveCards = cards.filter {
            it.getTag(R.id.card_stack_animation) != CardStackAnimation.REMOVE && it != animatingAlwaysView
        }
        val fanTop = computeFanTop(nonRemoveCards)
        // Running average of the positive parallax values of the cards laid out so far
        var parallaxIndex = 0f
        var parallaxSum = 0f
        var parallaxCount = 0f


        // Cards are processed in list order, so each card is blended with the average parallax of
        // the cards before it.
        cards.forEachIndexed { i, view ->
            val animation = view.getTag(R.id.card_stack_animation) as? CardStackAnimation
            val index = nonAddAnimatingCards.indexOf(view)
            val nonRemoveIndex = nonRemoveCards.indexOf(view)
            val dragging = draggingChild ?: pickCard
            // The dragged card and vertically animating cards keep the translationY set by the
            // drag or the animation.
            val translationY = when {
                dragging != view && !isAnimatingY(animation) -> when {
                    // A side-added card moves from its slot toward one title height above
                    // maxOffsetTop as its parallax grows from 0 to 1.
                    index == -1 -> {
                        val allCardsIndex = cards.indexOf(view)
                        val parallax = parallaxCard(view, i)
                        val offset = offset(allCardsIndex, nonRemoveIndex, stackVisibility, parallaxIndex)
                        lerp(maxOffsetTop - cardTitleHeight, offset, fraction = 1f - parallax)
                    }
                    else -> offset(index, nonRemoveIndex, stackVisibility, parallaxIndex, fanTop)
                }
                else -> view.translationY
            }
            view.translationY = translationY
            if (animation != CardStackAnimation.ADD_FROM_BOTTOM) {
                // Cards at or past maxVisibleCardCount fade by the running parallax average;
                // bottom-added cards keep their own alpha.
                view.alpha = if (i < maxVisibleCardCount) 1f else 1f - parallaxIndex
            }
            computeParallax(view, animatingAlwaysView, cards, stackVisibility)?.let { parallax ->
                if (parallax <= 0f) return@let
                parallaxSum += parallax
                parallaxIndex = parallaxSum.div(++parallaxCount)
            }
        }
    }

    internal fun translationY(cardIndex: Int, stackVisibility: Float): Float {
        return lerp(
            aValue = collapsedOffset(cardIndex),
            bValue = expandedOffset(cardIndex),
            fraction = stackVisibility,
        )
    }

    internal fun translationY(cardView: View, stackVisibility: Float): Float {
        // REMOVE cards are skipped, so the index matches the slots used by expandedOffset(view).
        val index = cardIndex(cards, cardView, excludeRemoved = true)
        return translationY(index, stackVisibility)
    }

    internal fun computeStackVisibility(stackVisibility: Float): Float {
        if (cards.isEmpty()) return 0f

        val topCard = getTopCard(cards)
        val nonRemovingCardsSize = getNonRemovingCardsSize(cards)
        val dragging = draggingChild ?: pickCard

        // Visibility is derived from the drag only when a card is dragged and not being removed.
        // The top card dragged at full visibility also keeps the given value, unless at most one
        // non-removing card remains.
        return if (
            dragging?.cardStackAnimation != CardStackAnimation.REMOVE
            &&
            (dragging != topCard || stackVisibility != 1f || nonRemovingCardsSize <= 1)
            && dragging != null
        ) {
            // cards is not empty here, so the last card is always the one measured.
            val draggingChild = cards.lastOrNull() ?: dragging
            val index = cardIndex(cards, draggingChild, excludeRemoved = true)
            val expandedOffset = expandedOffset(index)
            val collapsedOffset = collapsedOffset
            // Example: the card's slot is 1060, collapsedOffset is 1900 and expandedOffset is
            // 1300, so translationY 1360 gives 1 - 300/600 = 0.5, clamped to 0..1.
            MathUtils.clamp(1f - (draggingChild.translationY - expandedOffset).div(collapsedOffset - this.expandedOffset), 0f, 1f)
        } else stackVisibility
    }

    /**
     * A drag is bounded by the card's expanded slot above and its collapsed slot below.
     */
    internal fun maxDraggingTop(cardView: View) = expandedOffset(cardView)

    internal fun maxDraggingBottom(cardView: View) = collapsedOffset(cardView)

}
