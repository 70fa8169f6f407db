/*
 * Lists the profile events as a closed set of subtypes, so a when over UserProfileEvent can cover
 * every case without an else branch.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.domain.models.ReportUserReason

sealed class UserProfileEvent {
    object Befriend: UserProfileEvent()
    object CancelFriendRequest: UserProfileEvent()
    object RemoveFriend: UserProfileEvent()
    object BlockUser: UserProfileEvent()
    /**
     * Only this event and ReportUser carry data, a ReportUserReason. Every other event is a
     * singleton object with no fields.
     */
    data class SuspendUser(val reason: ReportUserReason): UserProfileEvent()
    object UnblockUser: UserProfileEvent()
    object RemoveInvitedByActor: UserProfileEvent()
    object InvitedMeToElo: UserProfileEvent()
    object EloNews: UserProfileEvent()
    object StartMatch: UserProfileEvent()
    object Chat: UserProfileEvent()
    object Feedback: UserProfileEvent()
    data class ReportUser(val reason: ReportUserReason): UserProfileEvent()
    object ShowStatistics: UserProfileEvent()
    object ShowOpenGames: UserProfileEvent()
}
