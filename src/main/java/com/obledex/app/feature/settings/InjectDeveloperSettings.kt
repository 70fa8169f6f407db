/*
 * Resolves DeveloperSettings from the held Koin scope each time this function object is called.
 */
package com.obledex.app.feature.settings

import com.obledex.app.feature.settings.screens.actorsettings.DeveloperSettings
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class InjectDeveloperSettings(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<DeveloperSettings> {
    override fun invoke(): DeveloperSettings {
        // Each call repeats the lookup, and the Koin definition decides whether the same instance
        // comes back.
        return scope.get<DeveloperSettings>(qualifier, parameters)
    }
}
