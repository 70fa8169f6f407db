package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.settings.domain.model.MailAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun ActorProfileBloc.loadActorProfile(scope: CoroutineScope, actorProfile: Pair<User, MailAddress>) {
    val (user, mail) = actorProfile
    // All seven loads start before the first await, so they run concurrently instead of one after
    // another.
    val invitedByDeferred = scope.async { loadInvitedBy(user) }
    val invitedDeferred = scope.async { loadInvited(user) }
    val linkDeferred = scope.async { loadActorLink(user) }
    val holdingsDeferred = scope.async { loadHoldings() }
    val scoringDeferred = scope.async { loadScoringStatistic(user) }
    val tournamentDeferred = scope.async { loadTournamentAchievements(user) }
    val accessDeferred = scope.async { loadAccessStatus() }
    val invitedBy = invitedByDeferred.await()
    val invited = invitedDeferred.await()
    val link = linkDeferred.await()
    val holdings = holdingsDeferred.await()
    val scoringStatistic = scoringDeferred.await()
    val tournamentAchievements = tournamentDeferred.await()
    // The banner needs the scoring total, so it is built after scoring resolves while access may
    // still be loading.
    val banner = actorProfileBanner(user, mail, scoringStatistic.total)
    val access = accessDeferred.await()
    // A failed load rethrows from its await, so this single update never runs with partial data.
    updateState {
        loadActorProfileUpdate(
            invited = invited,
            user = user,
            holdings = holdings,
            scoringStatistic = scoringStatistic,
            tournamentAchievements = tournamentAchievements,
            invitedBy = invitedBy,
            link = link,
            mail = mail,
            banner = banner,
            access = access,
        )
    }
}
