/*
 * Holds one user's status in a game, with an optional league entitlement and reward amounts per
 * asset.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PuzzleGameStatus(
    val userId: String,
    val gameId: String,
    val entitlement: LeagueEntitlement?,
    val rewards: Map<Asset, Long>
)
