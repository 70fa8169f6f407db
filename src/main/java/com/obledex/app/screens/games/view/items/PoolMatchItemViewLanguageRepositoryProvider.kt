/*
 * Looks up a LanguageRepository from Koin each time it is invoked, so nothing is resolved when the
 * provider is created.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.core.business.language.LanguageRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PoolMatchItemViewLanguageRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> LanguageRepository
{
    override fun invoke(): LanguageRepository
    {
        // A component with its own scope resolves from that scope, and any other component falls
        // back to the root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // The qualifier and parameters factory are passed through as given, and either may be
        // null.
        return scope.get(LanguageRepository::class, qualifier, parameters)
    }
}
