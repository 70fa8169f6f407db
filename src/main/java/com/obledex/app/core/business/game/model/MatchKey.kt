/*
 * Names one round of a match by id and round number, round-trips through the text "matchId:round",
 * orders by id then round, and steps to adjacent rounds.
 */
package com.obledex.app.core.business.game.model

import com.squareup.moshi.JsonClass
import org.apache.commons.lang3.math.NumberUtils

@JsonClass(generateAdapter = true)
data class MatchKey(val matchId: String, val round: Int = 1) : Comparable<MatchKey> {
    companion object {
        fun fromString(value: String) : MatchKey? {
            val parts = value.split(':')
            // An id containing ':' splits into more than two parts, and "1.5" passes isCreatable
            // but makes createInteger throw; both cases return null.
            return if (parts.size == 2 && NumberUtils.isCreatable(parts[1])) {
                try {
                    MatchKey(parts[0], NumberUtils.createInteger(parts[1]))
                } catch (e: NumberFormatException) {
                    null
                }
            } else {
                null
            }
        }
    }

    /**
     * Rounds compare as numbers, so "a:2" sorts before "a:10" even though their strings would not.
     */
    override fun compareTo(other: MatchKey): Int = this.matchId.compareTo(other.matchId).let {
        if (it == 0) this.round.compareTo(other.round) else it
    }

    override fun toString() = "$matchId:$round"

    /**
     * Rounds 0 and 1 have no earlier round; round 3 refers to round 2.
     */
    fun getReferencedKey(): MatchKey? =
            if (round != 0 && round != 1) MatchKey(matchId, round - 1) else null

    fun getNextKey() = MatchKey(matchId, round + 1)
}
