/*
 * Turns a match context's error stream into typed results, each paired with the context's current
 * match. Null values are dropped, and match deletion is kept apart from every other failure, so
 * subscribers can branch on the sealed Result.
 */
package com.obledex.app.core.business.game.domain.usecases

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.domain.errors.MatchDeletedException
import com.obledex.app.core.business.game.model.MatchInput

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapLatest

class MatchErrorsUseCase {

    sealed interface Result {
        data class MatchDeleted(val throwable: MatchDeletedException, val match: MatchInput) : Result
        data class Error(val throwable: Throwable, val match: MatchInput) : Result
    }

    /**
     * currentMatch is read when each error is mapped, not when the error was set, so the result
     * pairs the error with whatever match the context holds at that moment.
     */
    operator fun invoke(matchContext: MatchContext): Flow<Result> {
        return matchContext.error
            .filterNotNull()
            .mapLatest { error ->
                when (error) {
                    is MatchDeletedException -> Result.MatchDeleted(
                        throwable = error,
                        match = matchContext.currentMatch,
                    )
                    else -> Result.Error(
                        throwable = error,
                        match = matchContext.currentMatch,
                    )
                }
            }
    }

}
