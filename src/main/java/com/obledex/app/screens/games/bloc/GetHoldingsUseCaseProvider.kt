/*
 * Fetches a GetHoldingsUseCase from Koin on every call of the provider, which lets callers defer
 * resolution until the use case is actually needed.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.billing.usecases.GetHoldingsUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class GetHoldingsUseCaseProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
) : () -> GetHoldingsUseCase {

    private val qualifier = qualifier
    private val parameters = parameters
    private val component = component

    override fun invoke(): GetHoldingsUseCase {
        // The safe cast returns null for plain KoinComponents, so those fall back to the root
        // scope with the same qualifier and parameters.
        return (component as? KoinScopeComponent)?.scope?.get(qualifier, parameters)
            ?: component.getKoin().scopeRegistry.rootScope.get(qualifier, parameters)
    }
}
