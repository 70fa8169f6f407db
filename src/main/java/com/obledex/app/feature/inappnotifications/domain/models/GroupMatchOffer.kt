/*
 * Notification payload for a match offer within a group, with actor, creator, optional message,
 * game package and a string-keyed user map.
 */
package com.obledex.app.feature.inappnotifications.domain.models

import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

data class GroupMatchOffer(
    val actor: User,
    val matchOffer: MatchOffer,
    val message: String?,
    val group: Group,
    val creator: User,
    val users: Map<String, User>,
    val gamePackage: GamePackage,
    override val timestamp: Long
) : InAppNotification {

    /**
     * Prints only the offer id, leaving the message and users out.
     */
    override fun toString(): String = "GroupMatchOffer[${matchOffer.matchOfferId}]"
}
