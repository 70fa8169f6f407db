/*
 * Computes an x-position for each player avatar across a container of a given width. The public
 * method ranks players with AvatarPriority.priorities and splits off those with negative priority.
 * It spaces the rest at full width, with a gap capped at maxDistance, centred inside the inset
 * margins, and then stacks the negative ones at half width after them. The private helpers do a
 * separate mode-based layout: arrangeModeForAvatarPriorities picks a mode from the width, and each
 * mode maps to one positioning routine.
 */
package com.obledex.app.game.gamecard.model

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.game.gamecard.bloc.GameCardState
import kotlin.math.roundToInt

/**
 * Only the public method reads these fields; the private helpers take width, distance and overlap
 * as parameters that shadow them.
 */
class AvatarPositioner(
    private val avatarWidth: Int,
    private val maxDistance: Int,
    private val inset: Int
) {

    fun calculateAvatarPositions(state: GameCardState, containerWidth: Int): List<AvatarPosition> {
        // Each half keeps the player order from the state, and the result lists non-negative
        // avatars first, then negative ones.
        val formula = AvatarPriority
            .priorities(state)
        // first: disconnected players, second: everyone else
        val avatarPriorities = Pair(
            formula.filter { it.priority < 0 },
            formula.filter { it.priority >= 0 }
        )
        // The inset is removed from both sides here and added back to the first position below.
        val workingWidth = containerWidth - inset * 2

        val disconnectedWidth = (avatarWidth * 0.5f).roundToInt()
        // Collapsed avatars are half width and cover three quarters of their predecessor, so with
        // avatarWidth 40 they are 20 wide and step 5; two span 2*20 - 15 = 25.
        val disconnectedOverlap = (disconnectedWidth * 0.75f).roundToInt()
        val disconnectedTotalWidth = if (avatarPriorities.first.isNotEmpty()) {
                avatarPriorities.first.size * disconnectedWidth -
                (avatarPriorities.first.size - 1) * disconnectedOverlap
            } else {
                0
            }
        // all disconnected avatars together take up one slot
        val effectivePriorities = if (avatarPriorities.first.isEmpty()) {
                avatarPriorities.second.size
            } else {
                avatarPriorities.second.size + 1
            }

        val totalAvatarWidth = avatarPriorities.second.size * avatarWidth + disconnectedTotalWidth
        // Integer division truncates the spare width per gap, and a crowded row gives a negative
        // gap, so avatars overlap. Example: containerWidth 300, inset 10, avatarWidth 40,
        // maxDistance 20, three normal and two negative avatars give width 280, total 145, four
        // slots and min(135/3 = 45, 20) = 20.
        val avatarDistance = minOf(
            (workingWidth - totalAvatarWidth) / (effectivePriorities - 1),
            maxDistance
        )

        val totalAvatarSpace = totalAvatarWidth + avatarDistance * (effectivePriorities - 1)
        // In the example the row uses 145 + 3*20 = 205, so the offset is round(37.5) = 38 and the
        // first avatar sits at 48.
        val basePosition = ((workingWidth - totalAvatarSpace) * 0.5f).roundToInt()

        var avatarPosition = basePosition + inset

        // The position advances after each avatar, giving 48, 108 and 168, so the stack starts one
        // gap later at 228 and the next collapsed avatar sits at 233.
        val normalAvatarPositions = avatarPriorities.second.map { priority ->
            AvatarPosition(priority.index, avatarPosition).also { avatarPosition += avatarWidth + avatarDistance }
        }
        val disconnectedAvatarPositions = avatarPriorities.first.map { priority ->
            AvatarPosition(priority.index, avatarPosition, AvatarPositionMode.COLLAPSED).also {
                avatarPosition += disconnectedWidth - disconnectedOverlap
            }
        }

        return normalAvatarPositions + disconnectedAvatarPositions
    }

    /**
     * Lists with any negative priority go to isolateNegativePositions2, and the rest go straight
     * to calculate.
     */
    private fun calculateAvatarPositions(
        avatarPriorities: List<AvatarPriority>,
        containerWidth: Int,
        avatarWidth: Int,
        maxOverlap: Int,
        maxDistance: Int
    ): List<AvatarPosition> =
        when (avatarPriorities.any { it.priority < 0 }) {
            true -> isolateNegativePositions2(avatarPriorities, containerWidth, avatarWidth, maxOverlap, maxDistance)
            false -> calculate(avatarPriorities, containerWidth, avatarWidth, maxOverlap, maxDistance)
        }

    private fun calculate(
        avatarPriorities: List<AvatarPriority>,
        containerWidth: Int,
        avatarWidth: Int,
        maxOverlap: Int,
        maxDistance: Int
    ): List<AvatarPosition> {
        val mode = arrangeModeForAvatarPriorities(avatarPriorities, containerWidth, avatarWidth, maxOverlap, maxDistance)
        return when (mode) {
            ArrangeMode.COLLAPSED, ArrangeMode.FITTING -> equalPositions(avatarPriorities, containerWidth, avatarWidth)
            ArrangeMode.OVERLAP -> overlappedPositions(avatarPriorities, containerWidth, avatarWidth, maxOverlap)
            ArrangeMode.IDEAL -> idealPositions(avatarPriorities, containerWidth, avatarWidth, maxDistance)
        }
    }

    /**
     * Lays out non-negative avatars with calculate, then centres the negative ones as ISOLATED
     * entries in the width right of the rightmost avatar, and sorts everything by player index.
     */
    private fun isolateNegativePositions(
        avatarPriorities: List<AvatarPriority>,
        containerWidth: Int,
        avatarWidth: Int,
        maxOverlap: Int,
        maxDistance: Int
    ): List<AvatarPosition> {
        val negativePriorities = avatarPriorities.filter { it.priority < 0 }
        val normalPriorities = avatarPriorities.filter { it.priority >= 0 }
        val positions = calculate(normalPriorities, containerWidth, avatarWidth, maxOverlap, maxDistance)
        val lastPosition = positions.maxByOrNull { it.xPosition }?.xPosition?.plus(avatarWidth) ?: 0
        val remainingSpace = (containerWidth - lastPosition).toFloat()
        val disconnectedSize = (avatarWidth * 0.5f).toInt()
        val distanceBetween = (remainingSpace - maxDistance * 2f) / negativePriorities.size
        val distanceBetweenDisconnected = minOf(
            distanceBetween,
            disconnectedSize * 0.75f
        )
        val overlapBetweenDisconnected = (disconnectedSize - distanceBetweenDisconnected) * 0.5f
        val relevantSpace = remainingSpace * 0.5f -
            ((negativePriorities.size - 1) * (distanceBetweenDisconnected - overlapBetweenDisconnected) + disconnectedSize) * 0.5 +
            lastPosition
        var currentDisconnected = relevantSpace

        return (
            positions +
            negativePriorities.map { priority ->
                AvatarPosition(priority.index, currentDisconnected.toInt(), AvatarPositionMode.ISOLATED)
                    .also { currentDisconnected += distanceBetweenDisconnected - overlapBetweenDisconnected }
            }
        ).sortedBy { it.index }
    }

    /**
     * Uses exactly maxDistance as the gap and centres the row: three avatars 40 wide with gap 20
     * in 300 span 160 and land at 70, 130 and 190.
     */
    private fun idealPositions(
        avatarPriorities: List<AvatarPriority>,
        containerWidth: Int,
        avatarWidth: Int,
        maxDistance: Int
    ): List<AvatarPosition> {
        val totalWidth = avatarPriorities.size * avatarWidth + (avatarPriorities.size - 1) * maxDistance
        var currentPosition = ((containerWidth - totalWidth) * 0.5f).roundToInt()

        return avatarPriorities.map { priority ->
            AvatarPosition(priority.index, currentPosition, AvatarPositionMode.IDEAL)
                .also { currentPosition += avatarWidth + maxDistance }
        }
    }

    private fun equalPositions(
        avatarPriorities: List<AvatarPriority>,
        containerWidth: Int,
        avatarWidth: Int
    ): List<AvatarPosition> {
        val remainingSpace = containerWidth - avatarPriorities.size * avatarWidth
        // The gap is truncated at each step, so spare pixels collect at the right. With one avatar
        // the division yields an infinity or NaN, which only sets that avatar's mode at position
        // 0.
        val distance = remainingSpace.toFloat() / (avatarPriorities.size - 1)
        var position = 0

        return avatarPriorities.map { priority ->
            AvatarPosition(
                priority.index,
                position,
                when (distance > 0) {
                    true -> AvatarPositionMode.IDEAL
                    else -> AvatarPositionMode.COLLAPSED
                }
            ).also { position += avatarWidth + distance.toInt() }
        }
    }

    private fun overlappedPositions(
        avatarPriorities: List<AvatarPriority>,
        containerWidth: Int,
        avatarWidth: Int,
        maxOverlap: Int
    ): List<AvatarPosition> {
        // Avatars at or below this level form overlapping runs, and higher ones stay at full
        // width.
        val overlapLevel = overlapLevel(avatarPriorities, containerWidth, avatarWidth, maxOverlap)

        // avatars shown at full width: all above the level plus the first of each overlapping group
        var emptyAvatarCount = 0
        var distinctOverlapCount = 0
        var isCountedInGroup = false
        for (priority in avatarPriorities) {
            if (priority.priority <= overlapLevel) {
                if (isCountedInGroup) distinctOverlapCount++ else emptyAvatarCount++
                isCountedInGroup = true
            } else {
                emptyAvatarCount++
                isCountedInGroup = false
            }
        }
        // Spare width is shared among avatars that overlap their left neighbour. Example: width
        // 100, avatars 40, priorities 1000, 1001, 5002 at level 1001 give two full-width avatars
        // and one overlapped, so spare 20 and overlap 20.
        val emptyWidth = (containerWidth.toFloat() - emptyAvatarCount * avatarWidth).toInt()
        val overlap = avatarWidth - (emptyWidth.toFloat() / distinctOverlapCount).toInt()

        var position = 0
        var isInGroup = false

        val avatarPositions = avatarPriorities.fold(listOf<AvatarPosition>()) { avatarPositions, priority ->
            if (priority.priority > overlapLevel) {
                isInGroup = false

                avatarPositions + AvatarPosition(priority.index, position, AvatarPositionMode.IDEAL)
                    .also { position += avatarWidth }
            } else {
                // Only later members of a run move left, giving 0, 20 and 60 in the example.
                if (isInGroup) position -= overlap

                isInGroup = true

                avatarPositions + AvatarPosition(priority.index, position, AvatarPositionMode.OVERLAP)
                    .also { position += avatarWidth }
            }
        }
        // Shifts the row by half the space after its last avatar; the example row ends at 100, so
        // the shift is 0.
        val chatOffset = ((containerWidth - avatarPositions.last().xPosition - avatarWidth) * 0.5f).roundToInt()

        return avatarPositions.map { it.copy(xPosition = it.xPosition + chatOffset) }
    }

    private fun overlapLevel(
        avatarPriorities: List<AvatarPriority>,
        containerWidth: Int,
        avatarWidth: Int,
        maxOverlap: Int
    ): Int {
        // Lower levels overlap fewer avatars, so the first fitting level in ascending order
        // overlaps the fewest. Returning -1 leaves every non-negative avatar at full width.
        for (priority in avatarPriorities.sortedBy { it.priority }) {
            if (collapsedSize(avatarPriorities, priority.priority, avatarWidth, maxOverlap) <= containerWidth) {
                return priority.priority
            }
        }
        return -1
    }

    private fun collapsedSize(
        avatarPriorities: List<AvatarPriority>,
        priorityLevel: Int,
        avatarWidth: Int,
        maxOverlap: Int
    ): Int {
        var overlapCount = 0

        // Each adjacent pair at or below the level saves maxOverlap: 1000, 1001, 5002 at level
        // 1001 with width 40 and overlap 20 give 2*40 + 20 = 100.
        for (leftIndex in 0 until avatarPriorities.size - 1) {
            val rightIndex = leftIndex + 1

            if (avatarPriorities[leftIndex].priority <= priorityLevel && avatarPriorities[rightIndex].priority <= priorityLevel) {
                overlapCount += 1
            }
        }
        val emptyPlaceCount = avatarPriorities.size - overlapCount

        return emptyPlaceCount * avatarWidth + overlapCount * (avatarWidth - maxOverlap)
    }

    private fun arrangeModeForAvatarPriorities(
        avatarPriorities: List<AvatarPriority>,
        containerWidth: Int,
        avatarWidth: Int,
        maxOverlap: Int,
        maxDistance: Int
    ): ArrangeMode {
        val emptyWidth = avatarWidth * avatarPriorities.size
        val minIdealWidth = emptyWidth + maxDistance * (avatarPriorities.size - 1)
        val minFittingWidth = emptyWidth + maxDistance * 2

        // For four avatars of 40 with distance and overlap 20: 220 or more gives IDEAL, 200 to 219
        // FITTING, 101 to 199 OVERLAP, and 100 or less COLLAPSED. With three or fewer avatars and
        // non-negative maxDistance, FITTING is never chosen.
        return when {
            containerWidth >= minIdealWidth -> ArrangeMode.IDEAL
            containerWidth >= minFittingWidth -> ArrangeMode.FITTING
            containerWidth > avatarWidth + (avatarPriorities.size - 1) * (avatarWidth - maxOverlap) -> ArrangeMode.OVERLAP
            else -> ArrangeMode.COLLAPSED
        }
    }

    private fun isolateNegativePositions2(
        avatarPriorities: List<AvatarPriority>,
        containerWidth: Int,
        avatarWidth: Int,
        maxOverlap: Int,
        maxDistance: Int
    ): List<AvatarPosition> {
        val negativePriorities = avatarPriorities.filter { it.priority < 0 }
        val normalPriorities = avatarPriorities.filter { it.priority >= 0 }
        val disconnectedSize = (avatarWidth * 0.5f).roundToInt()
        val disconnectedOverlap = (disconnectedSize * 0.75f).roundToInt()
        val disconnectedTotalWidth = negativePriorities.size * disconnectedSize -
            (negativePriorities.size - 1) * disconnectedOverlap

        // The stack ends maxDistance before the right edge: width 300 with two negatives spanning
        // 25 puts them at 255 and 260.
        var currentDisconnected = containerWidth - disconnectedTotalWidth - maxDistance
        val collapsedAvatarPositions = negativePriorities.map { priority ->
            AvatarPosition(priority.index, currentDisconnected, AvatarPositionMode.COLLAPSED)
                .also { currentDisconnected += disconnectedSize - disconnectedOverlap }
        }
        // This gives 270 in the example; the IDEAL branch instead centres across the full width.
        val avatarContainerWidth = containerWidth - (disconnectedTotalWidth * 2 - maxDistance)
        val mode = arrangeModeForAvatarPriorities(normalPriorities, avatarContainerWidth, avatarWidth, maxOverlap, maxDistance)
        val positions = when (mode) {
            ArrangeMode.COLLAPSED, ArrangeMode.FITTING -> equalPositions(normalPriorities, avatarContainerWidth, avatarWidth)
            // normalPriorities has no negatives, so this call goes on to calculate.
            ArrangeMode.OVERLAP -> calculateAvatarPositions(normalPriorities, avatarContainerWidth + disconnectedTotalWidth, avatarWidth, maxOverlap, maxDistance)
            ArrangeMode.IDEAL -> idealPositions(normalPriorities, containerWidth, avatarWidth, maxDistance)
        }

        // Sorting by each index's first position in the input restores the original player order.
        return (collapsedAvatarPositions + positions)
            .sortedBy { avatarPriorities.indexOfFirst { a -> a.index == it.index } }
    }

    enum class ArrangeMode {
        COLLAPSED,
        OVERLAP,
        FITTING,
        IDEAL
    }

    private companion object {
        private val LOGGER: Logger = AvatarPositioner::class.java.EloLogger()
    }
}
