/*
 * Holds the state hierarchy for this screen as a sealed class, so a `when` over its subclasses can
 * be checked for exhaustiveness. Every state exposes a nullable group, user and game package. The
 * object states set all three to null. Group-based states require a non-null group. The two
 * invitation states require a non-null user and fix group to null.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.bloc

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

sealed class FriendshipState {

    /**
     * Nullable here so that subclasses without a group can return null, while subclasses that need
     * one narrow the type to non-null `Group`.
     */
    abstract val group: Group?

    abstract val user: User?

    abstract val gamePackage: GamePackage?

    object ActorLinkTest : FriendshipState() {
        override val group: Group? = null
        override val user: User? = null
        override val gamePackage: GamePackage? = null
    }

    object Loading : FriendshipState() {
        override val group: Group? = null
        override val user: User? = null
        override val gamePackage: GamePackage? = null
    }

    object InvitingUserNotFound : FriendshipState() {
        override val group: Group? = null
        override val user: User? = null
        override val gamePackage: GamePackage? = null
    }

    data class RequestSent(
        override val group: Group,
        override val user: User?,
        override val gamePackage: GamePackage?
    ) : FriendshipState()

    /**
     * The `isBusy` and `gamePackage` defaults let callers build a plain request with only a group
     * and a user.
     */
    data class Request(
        override val group: Group,
        override val user: User?,
        override val gamePackage: GamePackage? = null,
        val isBusy: Boolean = false
    ) : FriendshipState()

    /**
     * `memberLimitReached` has no default, so every construction must state it explicitly.
     */
    data class Accept(
        override val group: Group,
        override val user: User?,
        override val gamePackage: GamePackage?,
        val groupJoinToken: String?,
        val members: Map<String, User>,
        val isBusy: Boolean = false,
        val activeMatchCount: Int = 0,
        val memberLimitReached: Boolean,
        val isActorMember: Boolean = false,
    ) : FriendshipState()

    data class Accepted(
        override val group: Group,
        override val user: User?,
        override val gamePackage: GamePackage?,
        val actorUser: User
    ) : FriendshipState()

    data class InvitedBy(
        override val user: User,
        override val gamePackage: GamePackage? = null,
        val matchContext: MatchContext? = null,
        val isBusy: Boolean = false,
    ) : FriendshipState() {
        /**
         * Declared in the body rather than the constructor, so group stays out of `equals`,
         * `hashCode` and `copy`.
         */
        override val group: Group? = null
    }

    /**
     * Carries two distinct non-null users: `actor` alongside the overridden `user`.
     */
    data class InvitationAccepted(
        val actor: User,
        override val user: User,
        override val gamePackage: GamePackage? = null,
        val isBusy: Boolean = false,
    ) : FriendshipState() {
        override val group: Group? = null
    }
}
