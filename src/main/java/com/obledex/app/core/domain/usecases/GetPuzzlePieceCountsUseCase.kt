/*
 * Declares fetching one user's puzzle piece counts for the given games.
 */
package com.obledex.app.core.domain.usecases

interface GetPuzzlePieceCountsUseCase {

    suspend operator fun invoke(userId: String, gameIds: Collection<String>): List<PuzzlePieceCounts>
}
