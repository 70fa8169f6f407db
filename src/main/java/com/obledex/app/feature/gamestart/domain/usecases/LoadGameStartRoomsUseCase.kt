/*
 * Builds the list of rooms a user can start a match of the given game package in, or an empty list
 * when starting is not allowed or no room qualifies. It checks general startability first, then
 * waits for the loaded groups, match offers and per-room costs before mapping each qualifying
 * private group to a room. Each room is checked for startability again, this time against its own
 * group and the active offers.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.usecases.StartMatchOfferCostUseCase
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.gamestart.domain.models.GameStartRoom
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

public class LoadGameStartRoomsUseCase internal constructor(
    private val groupManager: GroupManager,
    private val gamePackageManager: GamePackageRepository,
    private val matchOfferManager: MatchOfferManager,
    private val matchOfferStartable: MatchOfferStartableUseCase,
    private val startMatchOfferCost: StartMatchOfferCostUseCase,
) {
    public suspend operator fun invoke(
        actorUser: User,
        gamePackage: GamePackage,
        withActiveMatchOffers: Boolean = true,
    ): List<GameStartRoom> {
        // This check is made without any group, so any result other than Success ends the call
        // with no rooms.
        val startable = this.matchOfferStartable(actorUser, gamePackage)
        if (startable !is MatchOfferStartable.Success) return emptyList()
        // Suspends until the group map has been emitted at least once.
        val groups = this.groupManager.groups.filterNotNull().first()
        // Private groups without a game restriction, or whose games include this package
        val rooms = groups.values.filter {
            val gameIds = it.gameIds
            it.type == GroupType.Private &&
            (gameIds.isNullOrEmpty() || gameIds.contains(gamePackage.id))
        }
        if (rooms.isEmpty()) return emptyList()
        // Only when active offers are not wanted and more than one room qualifies, the plain rooms
        // are returned unsorted, with no startability or cost; a single room still takes the full
        // path below.
        if (!withActiveMatchOffers && rooms.size > 1)
        return rooms.map { GameStartRoom(group = it) }
        // Suspends until the offer manager reaches its Loaded state.
        val offers =
            this.matchOfferManager.filterIsInstance<MatchOfferManager.State.Loaded>().first().offers
        val cost = startMatchOfferCost(
            actorUser,
            gamePackage.id,
            rooms.map(Group::key),
        )
        // A room whose key is missing from the cost map gets a null cost.
        return rooms.map { mapGroup(actorUser, it, gamePackage, offers, groups, cost[it.key]) }
            .sortedBy { it.group.name }
    }

    private suspend fun mapGroup(
        actorUser: User,
        group: Group,
        gamePackage: GamePackage,
        activeMatchOffers: Map<String, MatchOffer>,
        groups: Map<Group.Key, Group>,
        cost: Cost?,
    ): GameStartRoom {
        val startable = this.matchOfferStartable(
            actorUser = actorUser,
            gamePackage = gamePackage,
            activeMatchOffers = activeMatchOffers,
            groups = groups,
            groupKey = group.key,
        )
        // A game package is looked up only when the room already holds an active match offer;
        // otherwise it is null.
        return GameStartRoom(
            group,
            startable,
            (startable as? MatchOfferStartable.ActiveMatchOffer)?.matchOffer
                ?.let { this.gamePackageManager.gamePackage(it.gameId) },
            cost,
        )
    }
}
