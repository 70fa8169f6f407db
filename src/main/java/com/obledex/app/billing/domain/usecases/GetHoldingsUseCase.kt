package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.Holding

/**
 * Callers that omit fresh pass false by default.
 */
interface GetHoldingsUseCase {

    /**
     * Fetches the holdings for the active user.
     */
    suspend operator fun invoke(
        fresh: Boolean = false,
    ): List<Holding>

}
