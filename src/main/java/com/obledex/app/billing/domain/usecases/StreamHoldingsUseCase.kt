/*
 * Contract for a use case that streams the user's holdings as a Flow of lists.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.Holding
import kotlinx.coroutines.flow.Flow

interface StreamHoldingsUseCase {
    operator fun invoke(): Flow<List<Holding>>
}
