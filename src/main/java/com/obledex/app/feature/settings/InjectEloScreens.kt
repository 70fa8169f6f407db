/*
 * Wraps retrieval of EloScreens from a Koin scope in a Function0 that repeats the lookup on every
 * call.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class InjectEloScreens(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<EloScreens> {
    override fun invoke(): EloScreens {
        // The qualifier and parameters come from construction.
        return scope.get<EloScreens>(qualifier, parameters)
    }
}
