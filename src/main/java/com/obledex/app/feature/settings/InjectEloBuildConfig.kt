/*
 * Provides EloBuildConfig through a Koin scope lookup that runs each time the function is invoked.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.application.EloBuildConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class InjectEloBuildConfig(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<EloBuildConfig> {
    override fun invoke(): EloBuildConfig {
        // When present, the parameters lambda is handed to Koin.
        return scope.get<EloBuildConfig>(qualifier, parameters)
    }
}
