/*
 * Builds the match-start cost use case from the challenge manager, holdings lookup and config
 * manager, each resolved by type from the Koin scope.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.StartMatchCostUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val StartMatchCostUseCaseDefinition: Scope.(ParametersHolder) -> StartMatchCostUseCase =
    {
        StartMatchCostUseCase(
            challengeManager = get(),
            getHoldings = get(),
            configManager = get(),
        )
    }
