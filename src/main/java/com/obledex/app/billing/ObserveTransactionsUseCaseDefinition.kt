/*
 * Builds the transaction observer for Koin from the product repository and session manager, each
 * found in the scope by its parameter type.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.ObserveTransactionsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ObserveTransactionsUseCaseDefinition: Scope.(ParametersHolder) -> ObserveTransactionsUseCase =
    {
        ObserveTransactionsUseCase(
            productRepository = get(),
            sessionManager = get(),
        )
    }
