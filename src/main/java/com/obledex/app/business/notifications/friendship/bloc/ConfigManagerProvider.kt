/*
 * Resolves a ConfigManager from Koin on every call instead of holding one, so each call sees
 * whatever instance the chosen scope currently provides.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.application.ConfigManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class ConfigManagerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ConfigManager {
    public override fun invoke(): ConfigManager {
        // A KoinScopeComponent looks up through its own scope first; any other component falls
        // back to the global root scope.
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(ConfigManager::class, qualifier, parameters)
    }
}
