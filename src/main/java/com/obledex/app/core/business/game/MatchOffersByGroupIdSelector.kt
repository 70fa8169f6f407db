/*
 * Selector keyed by group ID; type defaults to GroupId, so only groupId must be given.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatchOffersByGroupIdSelector(
  override val type: MatchOfferSelectorType = MatchOfferSelectorType.GroupId,
  val groupId: String,
) : MatchOffersSelector
