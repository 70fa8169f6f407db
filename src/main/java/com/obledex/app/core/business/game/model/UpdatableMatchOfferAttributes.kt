/*
 * Holds an optional round limit, read and written through a Moshi adapter.
 */
package com.obledex.app.core.business.game.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdatableMatchOfferAttributes(
    val maxRounds: Int?
)
