/*
 * Derives purchase prices for a Regular tournament from the progress flags. A positive Jewel price
 * is preferred over an Asset.Unavailable one, and null is returned when neither is positive.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice

public fun TournamentProgress.buyIn(tournament: Tournament): AssetPrice? {
  // No buy-in is offered once the progress is eligible, nor for any other tournament kind.
  if (eligible || tournament !is Tournament.Regular) return null
  val jewelCost = ((tournament.buyInPrice[Asset.Jewel] ?: 0L)).toInt()
  val gems = ((tournament.buyInPrice[Asset.Unavailable] ?: 0L)).toInt()
  return when {
    jewelCost > 0 -> AssetPrice(Asset.Jewel, jewelCost)
    gems > 0 -> AssetPrice(Asset.Unavailable, gems)
    else -> null
  }
}

public fun TournamentProgress.buyOnFire(tournament: Tournament): AssetPrice? {
  // Gated by canBuyOnFire rather than eligibility; the price comes from onFirePrice with the same
  // fallback order.
  if (!canBuyOnFire || tournament !is Tournament.Regular) return null
  val jewelCost = ((tournament.onFirePrice[Asset.Jewel] ?: 0L)).toInt()
  val gems = ((tournament.onFirePrice[Asset.Unavailable] ?: 0L)).toInt()
  return when {
    jewelCost > 0 -> AssetPrice(Asset.Jewel, jewelCost)
    gems > 0 -> AssetPrice(Asset.Unavailable, gems)
    else -> null
  }
}
