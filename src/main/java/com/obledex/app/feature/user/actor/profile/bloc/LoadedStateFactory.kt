/*
 * Combines profile data loaded beforehand into one Loaded state. The invitee list, active match
 * count, languages and heart count are derived when create runs. The match count is read from the
 * match manager's current value, so each call takes a fresh snapshot.
 */
package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.billing.domain.models.AccessStatus
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.models.assetCount
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.ScoringStatistic
import com.obledex.app.feature.events.domain.models.LatestEventAchievements
import com.obledex.app.feature.settings.domain.model.MailAddress
import com.obledex.app.feature.user.domain.model.ActorProfileBanner

internal class LoadedStateFactory(
    private val invited: List<User>?,
    private val bloc: ActorProfileBloc,
    private val actorUser: User,
    private val holdings: List<Holding>,
    private val scoringStatistic: ScoringStatistic,
    private val tournamentAchievements: LatestEventAchievements,
    private val invitedBy: User?,
    private val actorLink: InvitationLink?,
    private val mailAddress: MailAddress?,
    private val banner: ActorProfileBanner,
    private val accessStatus: AccessStatus
) {

    fun create(): ActorProfileState.Loaded {
        // A null invitee list becomes empty, so Loaded.invited is never null.
        val safeInvited = invited.orEmpty()
        // Snapshot of the current count only; ActiveMatchesCollector keeps this field current
        // afterwards by copying in each new list size.
        val activeMatches = bloc.matchManager.activeMatches.value.size
        // Converts the user's raw language entries through the language repository.
        val languages = bloc.languageRepository.mapLanguages(actorUser.languages)
        // When assetCount returns null for Heart, the heart count is 0.
        val heartCount = holdings.assetCount(Asset.Heart) ?: 0

        // The access status is stored under eloPlusAccessStatus.
        return ActorProfileState.Loaded(
            user = actorUser,
            scoringStatistic = scoringStatistic,
            activeMatches = activeMatches,
            languages = languages,
            latestTournamentAchievements = tournamentAchievements,
            invitedBy = invitedBy,
            invited = safeInvited,
            actorLink = actorLink,
            heartCount = heartCount,
            mailAddress = mailAddress,
            banner = banner,
            eloPlusAccessStatus = accessStatus
        )
    }
}
