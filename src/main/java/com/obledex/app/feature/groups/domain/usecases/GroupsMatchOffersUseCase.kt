/*
 * Turns the stream of match offers into per-group summaries for the given group keys. It keeps
 * only offers in private groups that the actor could still join. On each emission it groups the
 * offers by key with the newest first, and looks up the game package of each group's newest offer
 * in one batch. It then pairs each group's offers with that package. mapLatest cancels an
 * unfinished lookup when a newer set of offers arrives.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.groups.domain.models.GroupMatchOffers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest

class GroupsMatchOffersUseCase(
    private val matchOfferManager: MatchOfferManager,
    private val gamePackageManager: GamePackageRepository
) {

    fun collect(actorUserId: String, keys: Collection<Group.Key>): Flow<Map<Group.Key, GroupMatchOffers>> =
        matchOfferManager.matchOffers(filter = { filter(it, actorUserId) && it.groupKey in keys })
            .mapLatest { offers ->
                val gamePackageIds = HashSet<String>(50)

                // groupKey!! holds because the filter only passes offers whose key has type
                // Private, so a null key never gets here. Sorting by descending creation time puts
                // the newest offer first, and only its gameId is collected for each group.
                val offersByGroup = offers.values
                    .asSequence()
                    .groupBy { it.groupKey!! }
                    .mapValues { (_, groupOffers) -> groupOffers.sortedByDescending { it.creationDate.time } }
                    .onEach { gamePackageIds.add(it.value.first().gameId) }

                // Packages are keyed by id, and the !! below throws if no package comes back for a
                // group's newest gameId.
                val gamePackages = gamePackageManager.gamePackages(gamePackageIds).toMap { it.id }
                offersByGroup.mapValues { (key, offers) ->
                    GroupMatchOffers(
                        key = key,
                        gamePackage = gamePackages[offers.first().gameId]!!,
                        matchOffers = offers
                    )
                }
            }

    /**
     * Passes active offers in private groups with a free seat that the actor neither created nor
     * already plays in.
     */
    private fun filter(offer: MatchOffer, actorUserId: String): Boolean {
        val key = offer.groupKey
        return (key?.type == GroupType.Private && offer.isActive && offer.players.size < offer.maxPlayerCount && offer.creatorId != actorUserId && offer.players.firstOrNull { it.userId == actorUserId } == null)
    }

}
