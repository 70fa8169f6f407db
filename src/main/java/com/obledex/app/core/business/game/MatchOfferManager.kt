/*
 * Declares the operations on match offers and exposes the manager's own State as a StateFlow. The
 * extension functions below derive filtered or single-offer views from matchOffers. They also
 * apply the same active-and-member test to a plain collection. The flow-based helpers always call
 * matchOffers with its default arguments, so no initial map or filter is passed.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.UpdatableMatchOfferAttributes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

interface MatchOfferManager : StateFlow<MatchOfferManager.State> {
    suspend fun list(selectors: Collection<MatchOffersSelector>): List<MatchOffer>
    suspend fun create(request: CreateMatchOfferRequest): MatchOffer
    suspend fun update(matchOfferId: String, update: UpdatableMatchOfferAttributes): MatchOffer
    suspend fun start(matchOfferId: String): MatchOffer
    suspend fun addPlayer(matchOfferId: String, userId: String)
    suspend fun removePlayer(matchOfferId: String, userId: String)
    suspend fun accept(matchOfferId: String, jewelPrice: Int? = null): MatchOffer
    suspend fun delete(matchOfferId: String)

    fun matchOffers(
        initial: Map<String, MatchOffer>? = null,
        filter: (predicate: MatchOffer) -> Boolean = { true }
    ): Flow<Map<String, MatchOffer>>

    suspend fun createMatchContext(request: CreateMatchOfferRequest): MatchOfferContext

    suspend fun loadMatch(
        matchOfferId: String,
        forceReload: Boolean = false,
    ): MatchContext?

    fun removeMatchContext(matchContext: MatchContext)


    /**
     * Loading carries no offers, and Loaded carries the offers as a map.
     */
    sealed class State {
        data object Loading : State()
        data class Loaded(val offers: Map<String, MatchOffer>) : State()
    }
}

/**
 * A null userId keeps every active offer. Otherwise an offer is kept only if it is active and at
 * least one of its players has that userId, so an inactive offer is dropped even when the user is
 * a player.
 */
fun MatchOfferManager.activeMatchOffers(
  userId: String? = null,
): Flow<Map<String, MatchOffer>> = matchOffers().map { offers ->
  offers.filter { (_, offer) ->
    offer.isActive && (userId == null || offer.players.any { player -> player.userId == userId })
  }
}

/**
 * Suspends until matchOffers emits its first map, then returns that map's entry for matchOfferId.
 * It returns null when the key is absent, and later emissions are not seen.
 */
suspend fun MatchOfferManager.matchOffer(matchOfferId: String): MatchOffer? =
  matchOffers().first()[matchOfferId]

/**
 * Returns the first match in the collection's iteration order, or null when nothing matches or the
 * collection is empty.
 */
fun Collection<MatchOffer>.activeMatchOffer(
  userId: String,
  groupKey: Group.Key,
): MatchOffer? = find { offer ->
  offer.isActive &&
    offer.groupKey == groupKey &&
    offer.players.any { player -> player.userId == userId }
}
