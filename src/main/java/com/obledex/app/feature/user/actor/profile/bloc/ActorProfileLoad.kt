/*
 * Loads every section of an actor's profile at once and publishes it as one loaded state. All
 * loads start as async tasks in the caller's scope and are then awaited. The banner is built from
 * the user, the mail address and the scoring total. LoadedStateFactory then combines all the
 * results inside a single updateState call.
 */
package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.settings.domain.model.MailAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun ActorProfileBloc.loadActorProfile(scope: CoroutineScope, actorProfile: Pair<User, MailAddress?>) {
    val (user, mail) = actorProfile
    // All seven tasks start before the first await so they run concurrently; if one fails, its
    // await rethrows and updateState is never reached.
    val invitedByDeferred = scope.async { loadInvitedBy(user) }
    val invitedDeferred = scope.async { loadInvitedUsers(user) }
    val linkDeferred = scope.async { ActorLinkLoader(this@loadActorProfile, user).load() }
    val holdingsDeferred = scope.async { HoldingsLoader(this@loadActorProfile).load() }
    val scoringDeferred = scope.async { loadScoringStatistic(user) }
    val tournamentDeferred = scope.async { loadTournamentAchievements(user) }
    val accessDeferred = scope.async { AccessStatusLoader(this@loadActorProfile).load() }
    val invitedBy = invitedByDeferred.await()
    val invited = invitedDeferred.await()
    val link = linkDeferred.await()
    val holdings = holdingsDeferred.await()
    val scoringStatistic = scoringDeferred.await()
    val tournamentAchievements = tournamentDeferred.await()
    // Needs scoringStatistic.total, so it runs only after the scoring load has finished.
    val banner = actorProfileBanner(user, mail, scoringStatistic.total)
    val access = accessDeferred.await()
    // A single update after every await, so no state is ever published with only some sections
    // loaded.
    updateState {
        LoadedStateFactory(
            invited = invited,
            bloc = this,
            actorUser = user,
            holdings = holdings,
            scoringStatistic = scoringStatistic,
            tournamentAchievements = tournamentAchievements,
            invitedBy = invitedBy,
            actorLink = link,
            mailAddress = mail,
            banner = banner,
            accessStatus = access,
        ).create()
    }
}
