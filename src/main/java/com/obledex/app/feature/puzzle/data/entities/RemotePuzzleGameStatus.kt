package com.obledex.app.feature.puzzle.data.entities

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonClass

/**
 * Entitlement may be null, but rewards has no default, so JSON must include it.
 */
@JsonClass(generateAdapter = true)
data class RemotePuzzleGameStatus(
    val userId: String,
    val gameId: String,
    val entitlement: RemoteLeagueEntitlement?,
    val rewards: Map<Asset, Long>,
)
