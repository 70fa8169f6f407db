package com.obledex.app.core.domain.usecases

/**
 * Whether the actor's active matches and own match offers reach the configured limit; with
 * handleErrors the user is told so.
 */
interface MatchCountLimitExceededUseCase {
    operator fun invoke(handleErrors: Boolean = true): Boolean
}
