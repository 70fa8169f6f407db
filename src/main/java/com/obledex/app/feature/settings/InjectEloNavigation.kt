/*
 * Resolves EloNavigation from the stored Koin scope only when invoked, not when this object is
 * built.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.components.navigator.EloNavigation
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class InjectEloNavigation(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<EloNavigation> {
    override fun invoke(): EloNavigation {
        // A null qualifier selects the default definition.
        return scope.get<EloNavigation>(qualifier, parameters)
    }
}
