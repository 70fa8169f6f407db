/*
 * Deferred Koin lookup that resolves a LanguageRepository on every call. It prefers the
 * component's own scope when the component is a scope component, else the root scope. The
 * qualifier and parameters are forwarded as given.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.business.language.LanguageRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LanguageRepositoryLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> LanguageRepository {
    override fun invoke(): LanguageRepository {
        val scope = (component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope
        return scope.get(LanguageRepository::class, qualifier, parameters)
    }
}
