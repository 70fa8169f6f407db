/*
 * Declares a Flow that emits lists of puzzle piece counts when invoked.
 */
package com.obledex.app.core.domain.usecases

import kotlinx.coroutines.flow.Flow

interface PuzzlePieceCountsUpdatedUseCase {

    operator fun invoke(): Flow<List<PuzzlePieceCounts>>
}
