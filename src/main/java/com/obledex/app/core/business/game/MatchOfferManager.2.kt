package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * A null userId keeps every active offer; otherwise the user must be one of its players.
 */
fun MatchOfferManager.activeMatchOffers(
  userId: String? = null,
): Flow<Map<String, MatchOffer>> = matchOffers().map { offers ->
  offers.filter { (_, offer) ->
    offer.isActive && (userId == null || offer.players.any { player -> player.userId == userId })
  }
}

/**
 * Reads only the first emitted map; returns null when the id is absent.
 */
suspend fun MatchOfferManager.matchOffer(matchOfferId: String): MatchOffer? =
  matchOffers().first()[matchOfferId]

fun Collection<MatchOffer>.activeMatchOffer(
  userId: String,
  groupKey: Group.Key,
): MatchOffer? = find { offer ->
  offer.isActive &&
    offer.groupKey == groupKey &&
    offer.players.any { player -> player.userId == userId }
}
