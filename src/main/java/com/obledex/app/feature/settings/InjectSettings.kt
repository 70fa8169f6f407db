/*
 * Delivers Settings through a Koin scope lookup that runs on each call.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.Settings
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class InjectSettings(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<Settings> {
    override fun invoke(): Settings {
        // The lookup is keyed by the Settings type plus the qualifier.
        return scope.get<Settings>(qualifier, parameters)
    }
}
