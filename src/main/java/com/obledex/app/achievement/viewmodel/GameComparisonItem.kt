/*
 * Holds the data for a list row that compares one game package between an opponent and the user.
 * The row's identity comes from the package id, and isContentTheSame decides whether a matched row
 * must be redrawn.
 */
package com.obledex.app.achievement.viewmodel

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.itemKey

data class GameComparisonItem(
    val gamePackage: GamePackage,
    val buttonLabel: CharSequence? = null,
    val subline: String? = null,
    val isButtonSpinning: Boolean = false,
    val isPremium: Boolean = false,
    val isActiveChallenge: Boolean = false,
    val isLocked: Boolean,
    private val opponentProgress: Float = 1f,
    private val userProgress: Float = 1f,
    val onButtonClicked: ((GameComparisonItem) -> Unit)? = null,
) : Item {
    /**
     * Built from the package id and this class, so the same package used by another item type gets
     * a different key.
     */
    override val id = itemKey(gamePackage.id, GameComparisonItem::class)
    val gameIconUrl get() = gamePackage.iconUrl
    val opponentProgressLabel: String? = null
    val userProgressLabel: String? = null
    val opponentCompleted: Boolean = false
    val userCompleted: Boolean = false

    /**
     * Only completion flags, progress labels, spinner and premium state are compared. A change to
     * only the button label, subline, lock, active challenge or progress floats counts as the same
     * content.
     */
    override fun isContentTheSame(other: Item): Boolean {
        return other is GameComparisonItem &&
                opponentCompleted == other.opponentCompleted &&
                userCompleted == other.userCompleted &&
                opponentProgressLabel == other.opponentProgressLabel &&
                userProgressLabel == other.userProgressLabel &&
                isButtonSpinning == other.isButtonSpinning &&
                isPremium == other.isPremium
    }
}
