/*
 * Models the kinds of friend-related notifications as one closed family, each case carrying the
 * users, groups, matches or messages it refers to. Every case also supplies a required timestamp
 * and an optional schedule timeout through the abstract members of the base class. Each case
 * replaces the generated data-class toString with a short label.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.chat.ChatContext
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User
import kotlin.time.Duration

/**
 * Being sealed, all cases are declared here, so a `when` over this type can be exhaustive without
 * an else branch.
 */
sealed class FriendsNotification {
    /**
     * The label holds only the user id, so title and match never appear in the logged text.
     */
    data class UserIsOnline(val user: User, val title: Title?, val match: Match?, override val scheduleTimeout: Duration? = null, override val timestamp: Long) : FriendsNotification() {
        override fun toString(): String = "UserIsOnline[${user.userId}]"
    }

    data class GroupInvitation(val user: User, val group: Group, val title: Title?, override val scheduleTimeout: Duration? = null, override val timestamp: Long) : FriendsNotification() {
        override fun toString(): String = "GroupInvitation[${user.userId}]"
    }

    data class NewMessage(val user: User, val group: Group?, val message: ChatMessage, val users: Map<String, User>, val gameChatContext: ChatContext.Match? = null, override val scheduleTimeout: Duration? = null, override val timestamp: Long) : FriendsNotification() {
        override fun toString(): String = "NewMessage[${user.userId}]"
    }

    data class GroupMatchOffer(val actor: User, val matchOffer: MatchOffer, val message: String?, val group: Group, val creator: User, val creatorTitle: Title?, val users: Map<String, User>, val gamePackage: GamePackage, override val scheduleTimeout: Duration? = null, override val timestamp: Long) : FriendsNotification() {
        /**
         * Labelled by the offer id rather than by the actor or creator.
         */
        override fun toString(): String = "GroupMatchOffer[${matchOffer.matchOfferId}]"
    }

    data class ActiveMatch(val match: Match, val creator: User, val gamePackage: GamePackage, override val scheduleTimeout: Duration? = null, override val timestamp: Long) : FriendsNotification() {
        /**
         * The whole match is interpolated, so this label is only as short as Match's own toString.
         */
        override fun toString(): String = "ActiveMatch[${match}]"
    }

    /**
     * No case gives timestamp a default, so every construction must pass one, while
     * scheduleTimeout defaults to null in each case.
     */
    abstract val timestamp: Long
    abstract val scheduleTimeout: Duration?
}
