/*
 * Selector keyed by a single offer ID; type defaults to MatchOfferId, so only matchOfferId must be
 * given.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatchOffersByMatchOfferIdSelector(
  override val type: MatchOfferSelectorType =
    MatchOfferSelectorType.MatchOfferId,
  val matchOfferId: String,
) : MatchOffersSelector
