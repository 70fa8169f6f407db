/*
 * Resolves SessionManager from the captured Koin scope on every invocation, passing along the
 * qualifier and parameter supplier.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.session.api.SessionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class InjectSessionManager(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<SessionManager> {
    override fun invoke(): SessionManager {
        // Throws if Koin has no definition.
        return scope.get<SessionManager>(qualifier, parameters)
    }
}
