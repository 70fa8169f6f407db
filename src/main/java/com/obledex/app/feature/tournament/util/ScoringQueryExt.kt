package com.obledex.app.feature.tournament.util

import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.session.api.ScoringType
import com.obledex.app.feature.tournament.domain.models.Tournament

fun tournamentContext(tournament: Tournament): String = ScoringQuery.tournamentContext(tournament.tournamentId)

/**
 * `ScoringQuery`s matching [Tournament.Regular] scoring contexts
 * ([com.obledex.app.core.session.api.ScoringQuery.tournamentContext]) for each of [userIds].
 *
 * Returns an empty collection for tournaments other than [Tournament.Regular].
 */
fun onFireScoringQueries(tournament: Tournament, userIds: Collection<String>): Collection<ScoringQuery> {
    if (tournament !is Tournament.Regular) return emptyList()
    val context = tournamentContext(tournament)
    return userIds.map { ScoringQuery(context, it) }
}

/**
 * Returns a map of userId to `true` for the requested users that are on fire; other users are absent.
 *
 * Uses a single batched scoring query.
 */
suspend fun ScoringManager.onFire(
    tournament: Tournament,
    userIds: Collection<String>,
    fresh: Boolean = true,
): Map<String, Boolean> {
    if (tournament !is Tournament.Regular) return emptyMap()
    val context = tournamentContext(tournament)
    val queries = userIds.map { ScoringQuery(context, it) }
    // Users with no returned scoring, or not on fire, are left out rather than mapped to false.
    // Duplicate user ids collapse into one key.
    return scorings(queries, fresh).mapNotNull { scoring ->
        if (scoring.onFire()) scoring.userId to true else null
    }.toMap()
}

/**
 * A missing streak score counts as 0, and a streak of 2 or more is on fire: a streak of 1 gives
 * false, a streak of 2 gives true.
 */
fun Scoring.onFire(): Boolean = (scores[ScoringType.Streak] ?: 0) >= 2
