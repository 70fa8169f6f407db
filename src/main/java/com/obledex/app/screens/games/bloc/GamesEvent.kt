/*
 * Declares the closed set of events for the games screen: parameterless actions are singleton
 * objects, and events that carry data are data classes, each wrapping one snapshot or item.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.screens.games.model.ActorPoolMatchesItem
import com.obledex.app.screens.games.model.GameOfTheWeek
import com.obledex.app.screens.games.model.PoolMatchItem
import com.obledex.app.screens.games.model.StartMatchItem

/**
 * Every subclass must be listed here because the class is sealed, so a when expression over a
 * GamesEvent can be exhaustive without an else branch, and adding a subclass breaks such
 * expressions until it is handled.
 */
sealed class GamesEvent {
    object SelectCategory : GamesEvent()
    object ShowGameOfTheWeekVoting : GamesEvent()
    object EloPlusTicketsClicked : GamesEvent()
    object GotoSubscription : GamesEvent()
    /**
     * The payload is nullable, so a receiver must handle an event that carries no game of the
     * week.
     */
    data class GameOfTheWeekChanged(val gameOfTheWeek: GameOfTheWeek?) : GamesEvent()
    data class ActiveMatchesChanged(val matches: List<Match>) : GamesEvent()
    data class GroupsChanged(val groups: Map<Group.Key, Group>) : GamesEvent()
    data class OnlineStatusChanged(val onlineStatus: Map<String, OnlineStatus>) : GamesEvent()
    data class CountersChanged(val counters: GamesState.Counters) : GamesEvent()
    data class StartMatch(val item: StartMatchItem) : GamesEvent()
    /**
     * The index is a plain Int with no range check here, so any bounds check falls to the
     * receiver.
     */
    data class SetBookmark(val index: Int) : GamesEvent()
    data class EditBookmark(val index: Int, val gamePackage: GamePackage) : GamesEvent()
    data class PoolMatchItemClicked(val item: PoolMatchItem) : GamesEvent()
    data class ActorPoolMatchesClicked(val item: ActorPoolMatchesItem) : GamesEvent()
    data class UnlockLane(val unlockedLane: UnlockedLane) : GamesEvent()
    data class ShowGameProfile(val gamePackage: GamePackage) : GamesEvent()
    /**
     * challengeId defaults to null, so ShowRankings(pkg) and ShowRankings(pkg, null) are equal
     * events.
     */
    data class ShowRankings(val gamePackage: GamePackage, val challengeId: String? = null) : GamesEvent()
    /**
     * Like the other objects, this is a single instance, so equality is identity.
     */
    object ShowNewbiePoolInfo : GamesEvent()
}
