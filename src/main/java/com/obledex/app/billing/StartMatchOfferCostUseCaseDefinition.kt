/*
 * Same wiring as the match-start cost definition plus a game package repository, giving the
 * offer-cost use case four collaborators resolved from the Koin scope.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.StartMatchOfferCostUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val StartMatchOfferCostUseCaseDefinition: Scope.(ParametersHolder) -> StartMatchOfferCostUseCase =
    {
        StartMatchOfferCostUseCase(
            challengeManager = get(),
            getHoldings = get(),
            configManager = get(),
            gamePackageRepository = get(),
        )
    }
