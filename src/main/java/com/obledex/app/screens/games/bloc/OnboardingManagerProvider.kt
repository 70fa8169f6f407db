/*
 * Gets an OnboardingManager from Koin each time the provider is invoked, so a function value can
 * stand in for direct injection.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.screens.onboarding.OnboardingManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class OnboardingManagerProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
) : () -> OnboardingManager {

    private val qualifier = qualifier
    private val parameters = parameters
    private val component = component

    override fun invoke(): OnboardingManager {
        // A scoped component resolves from its own scope, and a plain KoinComponent makes the safe
        // cast null and resolves from the root scope.
        return (component as? KoinScopeComponent)?.scope?.get(qualifier, parameters)
            ?: component.getKoin().scopeRegistry.rootScope.get(qualifier, parameters)
    }
}
