package com.obledex.app.core.business.scoring

import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringProgress
import com.obledex.app.core.session.api.ScoringProgressQuery
import com.obledex.app.core.session.api.ScoringQuery
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlin.time.Duration

/**
 * Both reads default to cached data. Ask for fresh values through FetchMode, or pass fresh = true
 * to scorings.
 */
interface ScoringManager {

    /**
     * Stream live updates to a single scoring.
     *
     * @param interval If non-null, re-fetches at this interval while the flow is collected.
     */
    fun streamScoring(
        query: ScoringQuery,
        fetchMode: FetchMode = FetchMode.Cached,
        interval: Duration? = null,
    ): Flow<Scoring?>

    /**
     * Entries may be null. In DefaultScoringManager.scorings, fresh = true fetches each query
     * through store.fresh instead of store.get.
     */
    suspend fun scorings(
        queries: Collection<ScoringQuery>,
        fresh: Boolean = false,
    ): List<Scoring>

    /** Invalidate cached entries for the given queries. */
    suspend fun invalidate(queries: Collection<ScoringQuery>)

    /** Fetch scoring progress. */
    suspend fun scoringProgress(
        trigger: String,
        context: String? = null,
    ): List<ScoringProgress?>

    /** Fetch scoring progress for the given queries. */
    suspend fun scoringProgressByQueries(
        queries: Collection<ScoringProgressQuery>,
    ): List<ScoringProgress?>

    /** Updates to [Scoring] entries. */
    val scoringUpdates: Flow<Scoring>

    /** Live total played match count. */
    val totalPlayedCount: StateFlow<Int>
}
