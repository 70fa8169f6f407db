/*
 * Keeps matches by MatchKey by delegating to a backing map, and its put rejects any Match whose
 * moves are not null.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.logging.Logger

/**
 * Matches by [MatchKey]; stored matches must not carry any moves.
 */
class MatchMap(
    private val map: MutableMap<MatchKey, Match> = mutableMapOf(),
    private val logger: Logger,
    ) : MutableMap<MatchKey, Match> by map {

    val matches: List<Match> get() = map.values.toList()

    fun firstMatchByPreviousMatchId(matchId: String) = entries
        .firstOrNull { it.value.previousMatchId == matchId }
        ?.value

    override fun put(key: MatchKey, value: Match): Match? {
        // Throws IllegalArgumentException, so callers must clear moves before storing a match.
        require(value.moves == null) { "match shall not have any moves" }
        return map.put(key, value).also {
            // A reference-equal previous value means the same object was stored again; this is
            // only logged, not rejected.
            if (value === it) logger.warn("put identical match for {}[{}]", value.gameId,key)
        }
    }
}
