/*
 * Models the friendship flow's states as a sealed hierarchy, so a `when` over `FriendshipState`
 * can cover every case without an else branch. Each state exposes nullable `group`, `user`,
 * `title` and `gamePackage`, so shared code can read them without casting. The singleton states
 * return null for all four, and the data classes add the fields each step needs.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

sealed class FriendshipState {

    abstract val gamePackage: GamePackage?

    object Loading : FriendshipState() {
        override val gamePackage: GamePackage? = null
        override val group: Group? = null
        override val user: User? = null
        override val title: Title? = null
    }

    /**
     * `isBusy` defaults to false, so a fresh `Request` starts not busy, and the generated
     * `copy(isBusy = true)` can flip it while keeping the other fields.
     */
    data class Request(
        override val group: Group,
        override val user: User?,
        override val title: Title?,
        override val gamePackage: GamePackage? = null,
        val isBusy: Boolean = false,
    ) : FriendshipState()

    data class RequestSent(
        override val group: Group,
        override val user: User?,
        override val title: Title?,
        override val gamePackage: GamePackage?
    ) : FriendshipState()

    /**
     * Among the extra fields only `memberLimitReached` has no default, so every construction must
     * pass it; `members` is keyed by `String`, and `activeMatchCount` starts at 0.
     */
    data class Accept(
        override val group: Group,
        override val user: User?,
        override val title: Title?,
        override val gamePackage: GamePackage?,
        val groupJoinToken: String?,
        val members: Map<String, User>,
        val isBusy: Boolean = false,
        val activeMatchCount: Int = 0,
        val memberLimitReached: Boolean,
        val isActorMember: Boolean = false
    ) : FriendshipState()

    /**
     * Holds a non-null `actorUser` and a nullable `actorTitle` alongside the state's own `user`
     * and `title`.
     */
    data class Accepted(
        override val group: Group,
        override val user: User?,
        override val title: Title?,
        override val gamePackage: GamePackage?,
        val actorUser: User,
        val actorTitle: Title?
    ) : FriendshipState()

    object InvitingUserNotFound : FriendshipState() {
        override val gamePackage: GamePackage? = null
        override val group: Group? = null
        override val title: Title? = null
        override val user: User? = null
    }

    object ActorLinkTest : FriendshipState() {
        override val gamePackage: GamePackage? = null
        override val group: Group? = null
        override val title: Title? = null
        override val user: User? = null
    }

    data class InvitedBy(
        override val user: User,
        override val gamePackage: GamePackage? = null,
        val matchContext: MatchContext? = null,
        val isBusy: Boolean = false
    ) : FriendshipState() {
        /**
         * `group` and `title` are always null here, so code reading them through the base type
         * sees null for this state.
         */
        override val group: Group? = null
        override val title: Title? = null
    }

    data class InvitationAccepted(
        val actor: User,
        override val user: User,
        override val gamePackage: GamePackage? = null,
        val isBusy: Boolean = false
    ) : FriendshipState() {
        override val group: Group? = null
        override val title: Title? = null
    }

    /**
     * Declared after the subclasses, which Kotlin allows; every subclass must still override
     * these.
     */
    abstract val group: Group?
    abstract val title: Title?
    abstract val user: User?
}
