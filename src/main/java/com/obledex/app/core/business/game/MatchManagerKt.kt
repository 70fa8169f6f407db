@file:JvmName("MatchManagerKt")

package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.utils.toMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Returns all active matches as a map (by id) of [Match].
 */
fun MatchManager.activeMatches(
    debounce: Duration = 0.toDuration(DurationUnit.MILLISECONDS)
): Flow<Map<String, Match>> =
    activeMatches.debounce(debounce).map { it.toMap { match -> match.matchId } }

/**
 * Load the match with corresponding [key]  inclusive moves in the given [MatchManager].
 */
suspend fun MatchManager.loadMatchWithMoves(key: MatchKey): Match? {
    // Goes through the batch call with a single key; an empty result becomes null instead of an
    // exception.
    return loadMatchesWithMoves(listOf(key)).firstOrNull()
}
