/*
 * Builds the unseen-transaction presenter from a transaction observer, the product repository and
 * the popup manager, so the observer must also be bound in the graph.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.PresentUnseenTransactionsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val PresentUnseenTransactionsUseCaseDefinition: Scope.(ParametersHolder) -> PresentUnseenTransactionsUseCase =
    {
        PresentUnseenTransactionsUseCase(
            observeTransactions = get(),
            productRepository = get(),
            popupManager = get(),
        )
    }
