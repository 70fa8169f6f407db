/*
 * A selector for the acting player's offers. Its type defaults to ForActor, so JSON may leave it
 * out.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatchOffersForActorSelector(
        override val type: MatchOfferSelectorType = MatchOfferSelectorType.ForActor
) : MatchOffersSelector
