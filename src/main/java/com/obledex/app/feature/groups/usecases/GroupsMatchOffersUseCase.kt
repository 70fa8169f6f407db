/*
 * Builds a live map from each requested private group key to the open offers the actor could still
 * join, paired with the game package of that group's newest offer. A one-off list query seeds the
 * offer stream, and each emission is regrouped, sorted and enriched by one batched game package
 * lookup. The same eligibility check filters both the seed and the stream updates.
 */
package com.obledex.app.feature.groups.usecases

import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.MatchOffersByGroupIdSelector
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.gamepackage.api.gamePackages
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.groups.domain.models.GroupMatchOffers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest

class GroupsMatchOffersUseCase(
    private val matchOfferManager: MatchOfferManager,
    private val gamePackageManager: GamePackageManager,
) {

    suspend fun collect(
        actorUserId: String,
        keys: Collection<Group.Key>,
    ): Flow<Map<Group.Key, GroupMatchOffers>> {
        // Only private keys get a selector, so for three keys with one public, two selectors are
        // listed.
        val selectors = keys
            .asSequence()
            .filter { it.type == GroupType.Private }
            .map { MatchOffersByGroupIdSelector(groupId = it.id) }
            .toList()
        val initialMatchOffers = (
            matchOfferManager.list(selectors).filter { matchOffer ->
                filter(matchOffer, actorUserId)
            }
        ).toMap { it.matchOfferId }
        // Offers in the stream are kept only if they pass the same check and belong to one of the
        // requested keys.
        return matchOfferManager.matchOffers(initialMatchOffers) { matchOffer ->
            filter(matchOffer, actorUserId) && matchOffer.groupKey in keys
        }.mapLatest { availableOffers ->
            val gameIds = HashSet<String>(50)
            // Grouping also collects the newest game id of each group, so a single gamePackages
            // call covers every group.
            val offersByGroupKey = buildMap<Group.Key, MutableList<MatchOffer>> {
                availableOffers.values.forEach { matchOffer ->
                    getOrPut(matchOffer.groupKey!!) { mutableListOf() }.add(matchOffer)
                }
            }.mapValues { (_, matchOffers) ->
                // Newest first; the game of the newest offer represents the group
                matchOffers.sortedByDescending { it.creationDate.time }
                    .also { gameIds += it.first().gameId }
            }
            val gamePackageById = gamePackageManager.gamePackages(gameIds).toMap { it.id }
            offersByGroupKey.mapValuesTo(mutableMapOf()) { (groupKey, matchOffers) ->
                GroupMatchOffers(
                    groupKey = groupKey,
                    game = gamePackageById[matchOffers.first().gameId]!!,
                    matchOffers = matchOffers,
                )
            }
        }
    }

    /**
     * An offer qualifies when it is active, in a private group and has a free seat, and the actor
     * neither created nor joined it. With a maxPlayerCount of 4, an offer with 3 players passes
     * and one with 4 fails.
     */
    private fun filter(it: MatchOffer, actorUserId: String): Boolean =
        it.groupKey?.type == GroupType.Private &&
            it.isActive &&
            it.players.size < it.maxPlayerCount &&
            it.creatorId != actorUserId &&
            it.players.none { player -> player.userId == actorUserId }
}
