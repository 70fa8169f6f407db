/*
 * Looks up an AchievementManager in Koin each time the provider is invoked, so it can be passed
 * wherever a () -> AchievementManager is expected.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.achievement.AchievementManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class AchievementManagerProvider(
    component: KoinComponent,
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
) : () -> AchievementManager {

    private val qualifier = qualifier
    private val parameters = parameters
    private val component = component

    override fun invoke(): AchievementManager {
        // Uses the component's own scope first; the root scope is used only when the component is
        // not a KoinScopeComponent.
        return (component as? KoinScopeComponent)?.scope?.get(qualifier, parameters)
            ?: component.getKoin().scopeRegistry.rootScope.get(qualifier, parameters)
    }
}
