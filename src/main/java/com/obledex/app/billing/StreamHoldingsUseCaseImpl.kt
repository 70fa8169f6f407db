/*
 * Streams holdings by looking up the product repository in the held Koin scope whenever the use
 * case is invoked.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.StreamHoldingsUseCase
import kotlinx.coroutines.flow.Flow
import org.koin.core.scope.Scope

class StreamHoldingsUseCaseImpl(
    private val scope: Scope
) : StreamHoldingsUseCase {

    override fun invoke(): Flow<List<Holding>> {
        // Resolution happens on each call rather than in the constructor, so a missing definition
        // fails here.
        return scope.get<ProductRepository>().streamHoldings()
    }
}
