/*
 * Wraps one Store5 read for a fixed query as a suspend block that takes a CoroutineScope and
 * returns its Scoring.
 */
package com.obledex.app.core.business.scoring

import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringQuery
import kotlinx.coroutines.CoroutineScope
import org.mobilenativefoundation.store.store5.impl.extensions.get

private class CachedScoringBlock(private val manager: DefaultScoringManager, private val query: ScoringQuery): suspend (CoroutineScope) -> Scoring {
    /**
     * The scope is ignored; Store5's get can answer from cached data before going to the fetcher.
     */
    override suspend fun invoke(scope: CoroutineScope): Scoring {
        return manager.store.get(query)
    }
}
