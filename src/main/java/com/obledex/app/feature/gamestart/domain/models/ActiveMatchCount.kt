/*
 * Pairs a count of active matches with a player count; Zero is the empty value.
 */
package com.obledex.app.feature.gamestart.domain.models

data class ActiveMatchCount(
    val matches: Int,
    val players: Int
) {
    companion object {
        val Zero: ActiveMatchCount = ActiveMatchCount(0, 0)
    }
}
