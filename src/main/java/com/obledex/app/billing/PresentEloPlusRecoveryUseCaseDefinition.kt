/*
 * Supplies the recovery presenter to Koin, resolving actor manager, navigator and the
 * screen-awaiting dependency from the scope; a missing binding makes resolution throw.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.usecases.PresentEloPlusRecoveryUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val PresentEloPlusRecoveryUseCaseDefinition: Scope.(ParametersHolder) -> PresentEloPlusRecoveryUseCase =
    {
        PresentEloPlusRecoveryUseCase(
            actorManager = get(),
            navigator = get(),
            awaitScreen = get(),
        )
    }
