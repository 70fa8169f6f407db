/*
 * Builds the default holding-amount check for Koin, pulling its four collaborators from the scope
 * the definition runs in.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.billing.domain.usecases.DefaultCheckSufficientHoldingAmountUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Returns the interface type, so lookups by the interface receive this default implementation.
 */
internal val CheckSufficientHoldingAmountUseCaseDefinition: Scope.(ParametersHolder) -> CheckSufficientHoldingAmountUseCase =
    {
        DefaultCheckSufficientHoldingAmountUseCase(
            navigator = get(),
            getHoldings = get(),
            actorManager = get(),
            unlockJewels = get(),
        )
    }
