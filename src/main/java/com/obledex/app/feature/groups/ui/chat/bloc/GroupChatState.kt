/*
 * Models a group chat screen as one of three states: Disabled, Loading or Loaded. All three expose
 * the actor, group, language and muting. Loaded also works out whether to show the send-message
 * field, using the actor's chat ban dates read when the state is built, and takes its actor from
 * the wrapped chat state.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.core.application.AppConfiguration
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.PublicGroupType
import com.obledex.app.core.business.group.publicGroupType
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.groups.domain.models.GroupMuting

/**
 * These four values are on every state, so callers can read them without checking which subclass
 * they hold.
 */
sealed class GroupChatState {
    abstract val actorUser: User?
    abstract val group: Group?
    abstract val language: Language?
    abstract val muting: GroupMuting?

    data class Disabled(
        override val group: Group? = null,
        override val actorUser: User?,
        override val language: Language?,
        override val muting: GroupMuting?,
    ) : GroupChatState()

    data class Loading(
        override val group: Group?,
        override val actorUser: User? = null,
        override val language: Language? = null,
        override val muting: GroupMuting? = null
    ) : GroupChatState()

    /**
     * Unlike the other states, group is non-null here.
     */
    data class Loaded(
        override val group: Group,
        override val language: Language?,
        override val muting: GroupMuting?,
        val chat: ChatState.Loaded,
        val actorBookmarks: List<ActorBookmark>? = null,
        val actorVerified: Boolean = false,
        val actorMatchOffer: ChatMessagePayload.MatchOffer?,
        val activeMatchCount: Int = 0,
        val actorIsActiveCount: Int = 0,
        val invitationLink: InvitationLink? = null,
        val sendMessageEnabled: Boolean = false,
        val hasOneMessageLeft: Boolean = false,
        val busy: Busy? = null,
        val chatPostLimit: AppConfiguration.ChatPostLimit? = null,
    ) : GroupChatState() {
        data class ActorBookmark(
            val gamePackage: GamePackage,
            val isGameOfTheWeek: Boolean = false,
            val isFavorite: Boolean = false,
            val enabled: Boolean = true,
        )

        // This is worked out once, when the state is built. A null value means the group is not
        // public, so the ban checks below are skipped.
        private val publicGroupType = group.publicGroupType

        // Chat is blocked until the actor's public (and, in lobbies, lobby) chat ban has expired
        private val publicChatAllowed: Boolean = run {
            // A missing ban date falls back to 0L, so any current time after the epoch passes. The
            // clock is read only here, so a ban that ends later has no effect until a new instance
            // is built, for example by copy().
            EloClock.currentTimeMillis() > (actorUser.noPublicChatTillDate?.let { it.epochMillis } ?: 0L) &&
                    if (publicGroupType == PublicGroupType.Lobby) {
                        EloClock.currentTimeMillis() >= (actorUser.noLobbyChatTillDate?.let { it.epochMillis } ?: 0L)
                    } else true
        }
        val isSendMessageVisible: Boolean = publicGroupType == null || publicChatAllowed

        // The initializers above read this getter. That works because chat is a constructor
        // property and is set before them.
        override val actorUser: User
            get() = chat.actor

        // Only the Owner role counts. The actor's membership is found by userId.
        fun isActorAdmin(): Boolean {
            return group.members.any { it.userId == actorUser.userId && it.role == MemberRole.Owner }
        }
    }

    /**
     * Marks an operation in progress. Only the invitation-link reset is defined.
     */
    sealed class Busy {
        object ResettingInvitationLink : Busy()
    }
}
