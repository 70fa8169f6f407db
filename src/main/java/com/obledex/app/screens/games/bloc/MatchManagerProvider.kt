/*
 * Supplies a MatchManager from Koin on demand, resolving it anew on every invocation rather than
 * caching it.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.game.MatchManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class MatchManagerProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
) : () -> MatchManager {

    private val qualifier = qualifier
    private val parameters = parameters
    private val component = component

    override fun invoke(): MatchManager {
        // A KoinScopeComponent resolves from its own scope, and any other component resolves from
        // the root scope with the same qualifier and parameters.
        return (component as? KoinScopeComponent)?.scope?.get(qualifier, parameters)
            ?: component.getKoin().scopeRegistry.rootScope.get(qualifier, parameters)
    }
}
