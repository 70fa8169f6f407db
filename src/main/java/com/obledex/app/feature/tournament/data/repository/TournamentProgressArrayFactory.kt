package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import kotlinx.coroutines.flow.Flow

/** Creates the value array for combining the flows of [TournamentStore.streamTournamentProgresses]. */
class TournamentProgressArrayFactory(
    private val flows: Array<Flow<*>>,
) : () -> Array<TournamentProgress?> {
    /**
     * Each call returns a new all-null array sized to the flow count, e.g. three flows give three
     * nulls.
     */
    override fun invoke(): Array<TournamentProgress?> = arrayOfNulls(flows.size)
}
