/*
 * Notification payload pairing a match with its creator, game package and acting user id.
 */
package com.obledex.app.feature.inappnotifications.domain.models

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User

data class ActiveMatch(
    val match: Match,
    val creator: User,
    val gamePackage: GamePackage,
    val actorUserId: String,
    val opponent: Any?,
    override val timestamp: Long
) : InAppNotification {

    /**
     * Renders as the match alone, so the other fields never appear in the text.
     */
    override fun toString(): String {
        return match.toString()
    }
}
