/*
 * Three required string ids, plus an optional match id and round, both defaulting to null.
 */
package com.obledex.app.core.components.navigator

data class PoolMatchRewardArgs(
    val userId: String,
    val gameId: String,
    val actionId: String,
    val matchId: String? = null,
    val round: Int? = null,
)
