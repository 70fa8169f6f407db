/*
 * Lays out a vertical stack of cards in which every child is measured at the card height from the
 * state, and the layout takes the full incoming maximum size. Placement runs in two passes over
 * the children's CardData. The first pass works out each card's X and Y from the swipe offset,
 * each card's fraction and snapshot fractions, and the state's top and bottom offsets, then writes
 * the result into the card's offsetState. The second pass reads those offsets back to build clip
 * shapes and place the cards with a shared scale. The two lists in tmpCardLists belong to the
 * policy and are reused on every pass.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import com.obledex.app.core.utils.lerp
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

internal class CardStackMeasurePolicy(
    private val density: Density,
    private val cardShadow: CardShadow,
    private val state: CardStackStateImpl,
    private val tmpCardLists: Pair<ArrayList<CardData>, ArrayList<CardData>>,
    private val cardStackConstraints: CardStackConstraints,
    private val scale: State<Float>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // The height is fixed for each card and the width constraints are passed through
        // unchanged, so every child comes out exactly cardHeightPx tall.
        val cardHeightPx = with(density) { state.cardHeight.roundToPx() }
        val itemConstraints = constraints.copy(
            minHeight = cardHeightPx,
            maxHeight = cardHeightPx
        )
        val placeables = measurables.map { measurable ->
            measurable.measure(itemConstraints)
        }

        // Step 1. Calculate the card positions.
        val cardCornerPx = (cardShadow.paddingTop + CardCornerRadius).toPx()
        return layout(constraints.maxWidth, constraints.maxHeight) {
            if (placeables.isNotEmpty()) {
                val beforeDrag = tmpCardLists.first
                val afterDrag = tmpCardLists.second
                // Both lists are cleared so that entries from the previous pass do not survive.
                // Only beforeDrag is refilled, with the CardData of each child in child order, and
                // children without it are skipped.
                beforeDrag.clear()
                afterDrag.clear()
                repeat(placeables.count()) { index ->
                    when (val parentData = placeables[index].parentData) {
                        is CardData -> {
                            beforeDrag += parentData
                        }
                    }
                }
                val cardList = beforeDrag
                // This is called on every card before any fraction or snapshot value is read
                // below.
                cardList.forEach {
                    it.snapshotFraction()
                }
                val cardCount = cardList.size
                // This is the Y line for the first card: the swipe offset, plus the bottom offset
                // of position 0, plus one visible header for each later card. For example, 4 cards
                // with 50 px headers add 150 px.
                var stackEndY = state.swipe(
                    cardCount = cardCount,
                    visibility = state.visibility
                )
                stackEndY += state.bottomOffset(0, cardCount)
                stackEndY += (cardList.lastIndex) * cardStackConstraints.visibleCardHeaderPx
                // Cards whose fraction is exactly 0 are counted as fully expanded.
                val numberOfFullyExpandedBeforeDrag = cardList.count { it.fraction == 0f }
                var overscroll = 0f
                var cardsClampedByAnyCardCount = 0
                // Sum the overscroll of the trailing cards that are not fully expanded.
                for (index in cardList.lastIndex downTo 0) {
                    val parentData = cardList[index]
                    // The walk stops at the first fully expanded card from the end, so only the
                    // trailing run counts. With trailing fractions 0.5 and 0.75 and 50 px headers,
                    // overscroll is 25 + 12.5 = 37.5 px over 2 cards.
                    if (parentData.fraction == 0f) break
                    overscroll += (1f - parentData.fraction) * cardStackConstraints.visibleCardHeaderPx
                    cardsClampedByAnyCardCount += 1
                }
                // This is the average of (1 - fraction) over that trailing run: 37.5 / (2 * 50) =
                // 0.375 in the example above. It is 0 when the last card is fully expanded, which
                // also keeps the division from running with a zero divisor.
                val scaleCardOverscrollFactorResultGreaterThanOneAllowedAfterDrag =
                    if (cardsClampedByAnyCardCount > 0)
                        overscroll / (cardsClampedByAnyCardCount * cardStackConstraints.visibleCardHeaderPx)
                    else
                        0f
                // These values carry from card to card. The clamped Y moves up one header per
                // card, the given count tracks expanded cards already placed, and
                // overscrollClampedTotal sums the missing header height of cards that are not
                // expanded.
                var clampedLastDragEndYPx = stackEndY
                var numberOfFullyExpandedBeforeDragGiven = 0
                // This stays -1 until a card with yFraction 0 is seen, and is turned into 0 after
                // the loop if none is found.
                var firstCardFullyExpandedAfterDrag = -1
                var overscrollClampedTotal = 0f
                // i indexes the children and is also passed to the state as the card position, so
                // it matches cardList while every child carries CardData.
                placeables.forEachIndexed { i, placeable ->
                    val parentData = placeable.parentData as? CardData ?: return@forEachIndexed
                    if (firstCardFullyExpandedAfterDrag == -1 && parentData.yFraction.value == 0f) {
                        firstCardFullyExpandedAfterDrag = i
                    }

                    // Collect the different offset limits for this card.
                    val thisCardMinAnyCardCount = state.topOffset(i, cardCount)
                    val thisCardMaxAnyCardCount = state.bottomOffset(i, cardCount)

                    var thisCardMinGivenPosition = thisCardMinAnyCardCount
                    var thisCardMaxGivenPosition = thisCardMaxAnyCardCount
                    // While expanded cards remain to be placed, the given range comes from this
                    // card's rank among the expanded cards alone, inside a stack made of just
                    // those cards.
                    if (numberOfFullyExpandedBeforeDragGiven < numberOfFullyExpandedBeforeDrag) {
                        thisCardMinGivenPosition = state.topOffset(
                            numberOfFullyExpandedBeforeDragGiven,
                            numberOfFullyExpandedBeforeDrag
                        )
                        thisCardMaxGivenPosition = state.bottomOffset(
                            numberOfFullyExpandedBeforeDragGiven,
                            numberOfFullyExpandedBeforeDrag
                        )
                    }
                    val firstCardAfterClampedByAnyPosition = cardCount - cardsClampedByAnyCardCount
                    // Cards in the trailing partly expanded run all take the last card's range,
                    // and earlier cards take their position in a stack that leaves that run out.
                    // The pair is (top, bottom), and coerceIn throws if top exceeds bottom.
                    val (thisCardClampedPositionMax, thisCardClampedPositionMin) =
                        if (i >= firstCardAfterClampedByAnyPosition) {
                            state.topOffset(cardList.lastIndex, cardCount) to
                                    state.bottomOffset(cardList.lastIndex, cardCount)
                        } else {
                            state.topOffset(i, firstCardAfterClampedByAnyPosition) to
                                    state.bottomOffset(i, firstCardAfterClampedByAnyPosition)
                        }

                    // Apply the limits.
                    val thisCardX = lerp(0f, cardStackConstraints.maxWidth, parentData.fractionSnapshotX)
                    val thisCardY =
                        if (parentData.fractionSnapshotY == 0f) {
                            // Calculate possible positions for the card Y.
                            val thisCardClampedPositionMinLimited =
                                clampedLastDragEndYPx.coerceIn(
                                    thisCardMinAnyCardCount,
                                    thisCardMaxAnyCardCount
                                )
                            // For a card not moved sideways, the base is stackEndY clamped to its
                            // given range. The overscroll accumulated so far is subtracted from
                            // it, and the result stays between the smallest and largest of the
                            // base and the two limited candidates. A card moved sideways clamps
                            // stackEndY minus that overscroll into its clamped range instead.
                            val dragY =
                                if (parentData.fractionSnapshotX == 0f) {
                                    val reorderPosition =
                                        stackEndY.coerceIn(
                                            thisCardMinGivenPosition,
                                            thisCardMaxGivenPosition
                                        )
                                    val thisCardClampedPositionMaxLimited =
                                        clampedLastDragEndYPx.coerceIn(
                                            thisCardClampedPositionMax,
                                            thisCardClampedPositionMin
                                        )
                                    // Keep the card between the nearest and the farthest candidate position.
                                    val reorderPositionMin =
                                        reorderPosition
                                            .coerceAtMost(thisCardClampedPositionMaxLimited)
                                            .coerceAtMost(thisCardClampedPositionMinLimited)
                                    val reorderPositionMax =
                                        reorderPosition
                                            .coerceAtLeast(thisCardClampedPositionMaxLimited)
                                            .coerceAtLeast(thisCardClampedPositionMinLimited)
                                    (reorderPosition - overscrollClampedTotal)
                                        .coerceIn(
                                            reorderPositionMin,
                                            reorderPositionMax
                                        )
                                } else {
                                    (stackEndY - overscrollClampedTotal).coerceIn(
                                        thisCardClampedPositionMax,
                                        thisCardClampedPositionMin
                                    )
                                }
                            // This pulls a card that sits above its any-count limit back toward
                            // that limit by the trailing-run factor. With linear interpolation,
                            // dragY 100, limit 200 and factor 0.375 give 137.5.
                            if (overscroll != 0f && dragY < thisCardClampedPositionMinLimited) {
                                // Scale the card overscroll when dragged below expected max height.
                                lerp(
                                    dragY,
                                    thisCardClampedPositionMinLimited,
                                    scaleCardOverscrollFactorResultGreaterThanOneAllowedAfterDrag
                                )
                            } else {
                                dragY
                            }
                        } else {
                            // A card with a vertical snapshot fraction starts from its stack
                            // position and slides toward the bottom of the stack area as the
                            // fraction grows to 1. That start is taken from the given range, minus
                            // overscroll, no higher than the running clamped Y, and inside the
                            // any-count range.
                            lerp(
                                startValue = (stackEndY.coerceIn(
                                    thisCardMinGivenPosition,
                                    thisCardMaxGivenPosition
                                ) - overscrollClampedTotal)
                                    .coerceAtLeast(clampedLastDragEndYPx)
                                    .coerceIn(
                                        thisCardMinAnyCardCount,
                                        thisCardMaxAnyCardCount
                                    ),
                                endValue = cardStackConstraints.maxHeight,
                                fraction = parentData.fractionSnapshotY
                            )
                        }

                    // Prepare calculations for the next card.
                    clampedLastDragEndYPx -= cardStackConstraints.visibleCardHeaderPx
                    // Only fully expanded cards move the stack line up and advance the given
                    // count. Other cards add their missing share of the header to the overscroll
                    // subtracted from later cards. This step reads fraction, while the Y branch
                    // above reads the snapshot fractions.
                    if (parentData.fraction == 0f) {
                        stackEndY -= cardStackConstraints.visibleCardHeaderPx
                        numberOfFullyExpandedBeforeDragGiven += 1
                    } else {
                        overscrollClampedTotal += (1f - parentData.fraction) *
                                cardStackConstraints.visibleCardHeaderPx
                    }

                    // Update the card position.
                    parentData.offsetState.value =
                        Offset(x = thisCardX, y = thisCardY)
                }

                val firstCardFullyExpandedAfterDragActual =
                    if (firstCardFullyExpandedAfterDrag == -1) 0 else firstCardFullyExpandedAfterDrag

                // Step 2. Place the composables in reversed order to show the cards stacking correctly.
                placeables.asReversed().forEachIndexed { reversedIndex, placeable ->
                    // Position the card
                    val parentData = placeable.parentData as CardData
                    // Higher-index cards are placed first. Children placed later with the same
                    // zIndex are drawn on top, so card 0 ends up above the rest.
                    val cardIndex = cardList.lastIndex - reversedIndex
                    val currentPosition = parentData.offset
                    var nextPosition: Offset? = null
                    // This finds the nearest lower-index card with xFraction 0, meaning the card
                    // drawn over this one that is still in the stack. Step 1 has already written
                    // that card's offset.
                    for (i in cardIndex - 1 downTo 0) {
                        val card = placeables[i].parentData as CardData
                        if (card.xFraction.value == 0f) {
                            nextPosition = card.offset
                            break
                        }
                    }
                    val remainingCards =
                        (cardIndex - firstCardFullyExpandedAfterDragActual)
                    // This holds when the card is at least two positions after the first card with
                    // yFraction 0, and the next in-stack card sits no more than one header plus 10
                    // px lower. In that case the clip shape is requested header-only, against that
                    // next offset.
                    val useNextPositionForClipAndShadow =
                        remainingCards > 1 &&
                                nextPosition?.run { y - currentPosition.y <= cardStackConstraints.visibleCardHeaderPx + 10 } == true
                    val currentShape = parentData.updateClipShape(
                        offset = currentPosition,
                        nextOffset = nextPosition.takeIf { useNextPositionForClipAndShadow },
                        additionalHeight = cardCornerPx,
                        cardHeightPx = cardStackConstraints.cardHeightPx,
                        scale = scale.value,
                        headerOnly = useNextPositionForClipAndShadow
                    )
                    placeable.placeRelativeWithLayer(
                        currentPosition.x.roundToInt(),
                        currentPosition.y.roundToInt(),
                        zIndex = 0f
                    ) {
                        // Card 0 is unclipped and uses a rectangle, while every other card uses
                        // the shape from updateClipShape. All cards share the same scale about
                        // CardStackTransformOrigin.
                        clip = cardIndex != 0
                        shape =
                            if (cardIndex == 0)
                                RectangleShape
                            else
                                currentShape
                        scaleX = scale.value
                        scaleY = scale.value
                        transformOrigin = CardStackTransformOrigin
                    }
                }
            }
        }
    }
}
