/*
 * Deferred Koin lookup that resolves an EloImageLoader each time it is invoked. It searches the
 * component's own scope if it has one, otherwise the root scope. The qualifier and parameter
 * factory pass through unchanged.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.android.databinding.EloImageLoader
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class EloImageLoaderLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> EloImageLoader {
    override fun invoke(): EloImageLoader {
        val scope = (component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope
        return scope.get(EloImageLoader::class, qualifier, parameters)
    }
}
