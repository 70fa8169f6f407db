/*
 * Defines the states of the actor profile screen: a Loading marker and a Loaded snapshot holding
 * the user and everything shown with them. Busy marks an action in progress on a loaded profile,
 * and uploading a profile picture is its only case.
 */
package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.billing.domain.models.AccessStatus
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.ScoringStatistic
import com.obledex.app.feature.events.domain.models.LatestEventAchievements
import com.obledex.app.feature.settings.domain.model.MailAddress
import com.obledex.app.feature.user.domain.model.ActorProfileBanner

sealed class ActorProfileState {
    object Loading : ActorProfileState()

    /**
     * Busy does not extend ActorProfileState, so it appears only inside Loaded.isBusy, where null
     * means no action is running.
     */
    sealed class Busy {
        object UploadingProfilePicture : Busy()
    }

    /**
     * latestTournamentAchievements, mailAddress and banner have no defaults, so every Loaded must
     * supply them, though mailAddress may be null.
     */
    data class Loaded(
        val user: User,
        val scoringStatistic: ScoringStatistic? = null,
        val activeMatches: Int = 0,
        val isBusy: Busy? = null,
        val languages: List<Language> = emptyList(),
        val latestTournamentAchievements: LatestEventAchievements,
        val invitedBy: User? = null,
        val invited: List<User> = emptyList(),
        val actorLink: InvitationLink? = null,
        val heartCount: Int = 0,
        val mailAddress: MailAddress?,
        val banner: ActorProfileBanner,
        val eloPlusAccessStatus: AccessStatus = AccessStatus.Inactive
    ) : ActorProfileState()
}
