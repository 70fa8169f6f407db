/*
 * Loads a scoring for every query from the manager's store at the same time, either forcing a
 * refetch or allowing cached values.
 */
package com.obledex.app.core.business.scoring

import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringQuery
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.mobilenativefoundation.store.store5.impl.extensions.fresh
import org.mobilenativefoundation.store.store5.impl.extensions.get

// ── scorings ────────────────────────────────────────────────────────────────────

internal suspend fun DefaultScoringManager.scorings(queries: Collection<ScoringQuery>, fresh: Boolean): List<Scoring> =
    coroutineScope {
        // Each query is fetched concurrently.
        val deferredList = if (fresh) {
            // fresh skips the store's cache, while get may return a cached entry.
            queries.map { query -> async { store.fresh(query) } }
        } else {
            queries.map { query -> async { store.get(query) } }
        }
        // awaitAll keeps the input order; inside coroutineScope, one failed fetch cancels the
        // others and rethrows.
        deferredList.awaitAll()
    }
