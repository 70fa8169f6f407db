/*
 * Deferred Koin lookup that resolves a ColorScheme on every invocation. It uses the component's
 * own scope when the component is a scope component, and falls back to the root scope otherwise.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.ColorScheme
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ColorSchemeLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ColorScheme {
    override fun invoke(): ColorScheme {
        val scope = (component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope
        return scope.get(ColorScheme::class, qualifier, parameters)
    }
}
