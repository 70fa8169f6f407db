/*
 * Resolves an ObserveHoldingsUseCase through Koin whenever the provider is called, so it can stand
 * in for a () -> ObserveHoldingsUseCase.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.billing.usecases.ObserveHoldingsUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class ObserveHoldingsUseCaseProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
) : () -> ObserveHoldingsUseCase {

    private val qualifier = qualifier
    private val parameters = parameters
    private val component = component

    override fun invoke(): ObserveHoldingsUseCase {
        // Components that carry their own Koin scope resolve from it, and all others use the root
        // scope, with the same qualifier and parameters in both cases.
        return (component as? KoinScopeComponent)?.scope?.get(qualifier, parameters)
            ?: component.getKoin().scopeRegistry.rootScope.get(qualifier, parameters)
    }
}
