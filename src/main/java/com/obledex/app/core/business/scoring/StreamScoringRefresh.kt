/*
 * Re-fetches the query through the store, skipping cached data, and discards the result.
 */
package com.obledex.app.core.business.scoring

import com.obledex.app.core.session.api.ScoringQuery
import org.mobilenativefoundation.store.store5.impl.extensions.fresh

internal suspend fun DefaultScoringManager.refreshScoring(query: ScoringQuery) {
    store.fresh(query)
}
