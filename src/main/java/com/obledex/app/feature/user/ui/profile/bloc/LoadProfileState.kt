/*
 * Assembles the loaded profile state from values already at hand and from deferred results it
 * suspends on. Each deferred is awaited when its argument is reached, so the state exists only
 * after all four have completed. A null invited list becomes an empty one, and the call-to-action
 * flag comes from the bloc's args rather than from a parameter.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.ScoringStatistic
import com.obledex.app.feature.events.domain.models.LatestEventAchievements
import com.obledex.app.game.model.PlayerStatement
import kotlinx.coroutines.Deferred

/**
 * If any awaited deferred completed exceptionally, await rethrows that exception, so no state is
 * returned and the deferreds after it are not awaited here.
 */
internal suspend inline fun UserProfileBloc.loadProfileState(
    invitedBy: Deferred<User?>,
    invited: Deferred<List<User>?>,
    actorUser: User,
    user: User,
    gameOfTheWeek: GameOfTheWeek?,
    scoringStatistic: Deferred<ScoringStatistic?>,
    comparisonStatistic: Deferred<ScoringStatistic?>,
    userLink: Deferred<InvitationLink?>,
    relationship: Relationship?,
    activeMatches: Int,
    playerStatement: PlayerStatement?,
    languages: List<Language>,
    achievements: LatestEventAchievements,
    canBeReported: Boolean,
): UserProfileState {
    // Arguments are evaluated in source order, so the awaits run in this sequence.
    return UserProfileState.Loaded(
        actor = actorUser,
        user = user,
        invitedBy = invitedBy.await(),
        invited = invited.await() ?: emptyList(),
        relationship = relationship,
        gameBookmarks = createGameBookmarks(
            actor = actorUser,
            user = user,
            gameOfTheWeek = gameOfTheWeek,
        ),
        scoringStatistic = scoringStatistic.await(),
        comparisonStatistic = comparisonStatistic.await(),
        activeMatches = activeMatches,
        playerStatement = playerStatement,
        languages = languages,
        latestTournamentAchievements = achievements,
        withCTA = args.withCTA,
        userLink = userLink.await(),
        canBeReported = canBeReported,
    )
}
