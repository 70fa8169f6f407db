/*
 * Counterpart of the cached block: it runs Store5's fresh for a fixed query, which skips cached
 * data, goes to the fetcher, and returns that result.
 */
package com.obledex.app.core.business.scoring

import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringQuery
import kotlinx.coroutines.CoroutineScope
import org.mobilenativefoundation.store.store5.impl.extensions.fresh

private class FreshScoringBlock(private val manager: DefaultScoringManager, private val query: ScoringQuery): suspend (CoroutineScope) -> Scoring {
    override suspend fun invoke(scope: CoroutineScope): Scoring {
        return manager.store.fresh(query)
    }
}
