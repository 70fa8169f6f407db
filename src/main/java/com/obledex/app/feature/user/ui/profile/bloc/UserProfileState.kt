/*
 * Models the states of a user profile screen: loading, load failure, or a loaded snapshot that
 * pairs the viewing actor with the viewed user and adds optional relationship, statistics,
 * bookmark and invitation data. Loaded works out its flags once, when it is built, from its own
 * fields, so a copy() builds them again from the new values.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.chat.domain.ChatPermissions
import com.obledex.app.core.business.friends.UserInfo
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.ScoringStatistic
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.events.domain.models.LatestEventAchievements
import com.obledex.app.feature.user.ui.profile.model.UserProfileGameBookmarkItem
import com.obledex.app.game.model.PlayerStatement
import kotlin.time.DurationUnit
import kotlin.time.toDuration

public sealed class UserProfileState {
    public object Loading : UserProfileState()
    public object LoadingError : UserProfileState()

    /**
     * Only languages, latestTournamentAchievements and withCTA have no default, so callers must
     * supply them along with actor and user.
     */
    public data class Loaded(
        val actor: User,
        val user: User,
        val isEloAccount: Boolean = false,
        val relationship: Relationship? = null,
        val gameBookmarks: List<UserProfileGameBookmarkItem>? = null,
        val scoringStatistic: ScoringStatistic? = null,
        val comparisonStatistic: ScoringStatistic? = null,
        val activeMatches: Int = 0,
        val playerStatement: PlayerStatement? = null,
        val isBusy: Busy? = null,
        val languages: List<Language>,
        val invitedBy: User? = null,
        val invited: List<User> = emptyList(),
        val latestTournamentAchievements: LatestEventAchievements,
        val withCTA: Boolean,
        val userLink: InvitationLink? = null,
        val heartCount: Int = 0,
        val canBeReported: Boolean = true,
        val userInfo: UserInfo? = null,
    ) : UserProfileState() {
        /**
         * Both sides must agree: the actor lists the user among its invitedUserIds, and the user's
         * invitedBy is the actor; a null invitedUserIds or invitedBy yields false.
         */
        public val isInvitedByActor: Boolean =
            actor.invitedUserIds?.contains(user.userId) == true && invitedBy?.userId == actor.userId

        // Only available while the actor's account is at most seven days old.
        public val isInvitedMeToEloEnabled: Boolean =
            actor.creationDate?.let {
                (EloClock.currentTimeMillis() - it.time).toDuration(DurationUnit.MILLISECONDS) <=
                    7.toDuration(DurationUnit.DAYS)
            } ?: false

        /**
         * Depends only on the actor and is read once per instance, so permission changes show only
         * in a newly built state.
         */
        public val canChatWithEveryone: Boolean = ChatPermissions.canChatWithEveryone(actor)
    }

    /**
     * A null isBusy in Loaded means no action is in flight; CreatingMatch carries the gameId being
     * played.
     */
    public sealed class Busy {
        public object UpdatingRelationship : Busy()
        public data class CreatingMatch(val gameId: String) : Busy()
        public object ReportingUser : Busy()
    }
}
