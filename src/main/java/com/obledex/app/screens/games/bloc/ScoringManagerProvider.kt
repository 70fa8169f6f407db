/*
 * Obtains a ScoringManager from Koin whenever the provider is called, with no caching of its own.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.scoring.ScoringManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class ScoringManagerProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
) : () -> ScoringManager {

    private val qualifier = qualifier
    private val parameters = parameters
    private val component = component

    override fun invoke(): ScoringManager {
        // Any KoinScopeComponent resolves from its own scope, and any other component falls back
        // to the root scope with the same qualifier and parameters.
        return (component as? KoinScopeComponent)?.scope?.get(qualifier, parameters)
            ?: component.getKoin().scopeRegistry.rootScope.get(qualifier, parameters)
    }
}
