/*
 * Pairs two users for a side-by-side comparison row, with display texts, an optional percentage
 * and an optional headline and subline; the usernames default to each User's username.
 */
package com.obledex.app.core.models.list

import com.obledex.app.core.business.user.User
import com.obledex.app.core.drawable.AvatarImage
import com.obledex.app.core.models.CompoundText

data class OpponentComparisonItem(
    override val id: ItemKey = itemKey("opponent_comparison"),
    val opponent: User,
    val opponentUsername: CharSequence = opponent.username,
    val user: User,
    val userUsername: CharSequence = user.username,
    val opponentDisplay: CompoundText,
    val userDisplay: CompoundText,
    val percentage: Float? = null,
    val headline: CharSequence? = null,
    val subline: CharSequence? = null
) : Item {
    val opponentAvatarIcon = AvatarImage(opponent.avatarURL)

    val userAvatarIcon = AvatarImage(user.avatarURL)

    override fun isContentTheSame(other: Item): Boolean {
        // Checks only the two user ids, the headline and the subline; display texts, percentage,
        // usernames and avatars may change without counting as new content.
        return other is OpponentComparisonItem && other.opponent.userId == opponent.userId && other.user.userId == user.userId && other.headline == headline && other.subline == subline
    }
}
