/*
 * Builds the next lanes screen state after the acting user changes. The returned suspend updater
 * receives the current LanesData and gives null or a fresh state. That state holds the new actor's
 * title, tickets, bookmarks and scorings, fetched from the bloc's managers and helpers. The other
 * fields are carried over from the old data, except pool matches, which come from the caller.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.assetCount
import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.achievement.titleOf
import com.obledex.app.core.business.user.User
import com.obledex.app.screens.games.model.PoolMatchItem
import com.obledex.app.screens.games.model.currentOnboardingStage

internal fun GamesBlocActorChangedLanesUpdater(
    bloc: GamesBloc,
    actorUser: User,
    poolMatches: List<PoolMatchItem>,
): suspend (GamesState.LanesData) -> GamesState? = updater@{ data ->

    val gamesOnboardingTaskType = bloc.lockedLaneTaskType(actorUser = actorUser)
    // Compares by reference, not by equality, so an equal but distinct User instance still
    // rebuilds the state; the same instance yields null and no new state.
    if (data.actorUser === actorUser)
        return@updater null

    // The title is looked up only when the user has a premium title id; otherwise it stays null.
    val actorTitle: Title? = actorUser.titleIdIfPremium
        ?.let { titleId -> bloc.achievementManager.titleOf(id = titleId) }

    // The ticket count is read once from current holdings and feeds both the state and the
    // onboarding stage calculation.
    val actorTickets = bloc.getHoldings().assetCount(asset = Asset.Ticket)
    val actorBookmarks = bloc.createActorBookmarks(actorUser = actorUser)
    val unlockedAllLanes = actorUser.unlockedAllLanes

    // Only the scorings are recomputed for the new actor; every other counter is copied unchanged
    // from the existing data.
    val actorCounters = data
        .counters
        .copy(
            scorings = bloc.createActorScorings(
                actorUser = actorUser,
                gameOfTheWeek = data.gameOfTheWeek,
                activeMatches = data.activeMatches,
            ),
        )

    // The lanes flag picks the state type: without all lanes unlocked, the user gets Onboarding,
    // whose stage depends on the locked-lane task type, bookmarks, premium flag and tickets.
    // Otherwise the user gets Loaded with the same remaining fields.
    if (!unlockedAllLanes) GamesState.Onboarding(
        onboardingStage = currentOnboardingStage(
            onboardingTaskType = gamesOnboardingTaskType,
            actorBookmarks = actorUser.gameBookmarks,
            actorPremium = actorUser.premium,
            actorTickets = actorTickets,
        ),
        actorUser = actorUser,
        actorTickets = actorTickets,
        actorTitle = actorTitle,
        actorBookmarks = actorBookmarks,
        actorPoolMatches = data.actorPoolMatches,
        groups = data.groups,
        friends = data.friends,
        gameOfTheWeek = data.gameOfTheWeek,
        activeMatches = data.activeMatches,
        poolMatches = poolMatches,
        randomFriendPoolMatch = data.randomFriendPoolMatch,
        onlineStatus = data.onlineStatus,
        counters = actorCounters,
    ) else GamesState.Loaded(
        actorUser = actorUser,
        actorTickets = actorTickets,
        actorTitle = actorTitle,
        actorBookmarks = actorBookmarks,
        actorPoolMatches = data.actorPoolMatches,
        groups = data.groups,
        friends = data.friends,
        gameOfTheWeek = data.gameOfTheWeek,
        activeMatches = data.activeMatches,
        poolMatches = poolMatches,
        randomFriendPoolMatch = data.randomFriendPoolMatch,
        onlineStatus = data.onlineStatus,
        counters = actorCounters,
    )
}
