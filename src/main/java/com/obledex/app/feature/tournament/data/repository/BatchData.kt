/*
 * Holds one TournamentBatch, or null when there is none.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.TournamentBatch

internal data class BatchData(
    val batch: TournamentBatch?
)
