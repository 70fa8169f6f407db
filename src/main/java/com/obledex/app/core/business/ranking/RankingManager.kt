/*
 * Declares batch ranking operations: leaderboard results for queries, using Fresh fetch mode
 * unless told otherwise; progress lookups; and invalidation of given queries.
 */
package com.obledex.app.core.business.ranking

import com.obledex.app.core.datastore.FetchMode

interface RankingManager {
    suspend fun rankings(
        queries: List<RankingsQuery>,
        fetchMode: FetchMode = FetchMode.Fresh,
    ): List<RankingsResult>

    suspend fun rankingProgresses(
        queries: Collection<RankingProgressQuery>,
    ): List<RankingProgress>

    suspend fun invalidate(
        queries: List<RankingsQuery>,
    )
}
