/*
 * Extends Throwable directly, so MatchErrorsUseCase maps it to its own MatchDeleted result.
 */
package com.obledex.app.core.business.game.domain.errors

class MatchDeletedException(message: String) : Throwable(message)
