/*
 * Holds the arguments for friendship flows as a sealed set of data classes, so a when over
 * FriendshipArgs can cover every variant without an else branch; only InvitationLink carries the
 * optional game, wildcard, match offer and group join token ids.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.group.Group

sealed class FriendshipArgs {

    /**
     * Every variant overrides this in its constructor with a default of false.
     */
    abstract val isDeveloper: Boolean

    data class InvitationLink(
        val userId: String,
        val gameId: String?,
        val wildcardId: String?,
        val matchOfferId: String?,
        val groupJoinToken: String?,
        override val isDeveloper: Boolean = false
    ) : FriendshipArgs()

    data class Invitation(
        val groupKey: Group.Key,
        val userId: String?,
        override val isDeveloper: Boolean = false
    ) : FriendshipArgs()

    data class InvitationAccepted(
        val userId: String,
        override val isDeveloper: Boolean = false
    ) : FriendshipArgs()

    data class RequestFriendship(
        val userId: String,
        override val isDeveloper: Boolean = false
    ) : FriendshipArgs()
}
