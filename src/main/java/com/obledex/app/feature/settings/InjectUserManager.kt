/*
 * Fetches a UserManager from the held Koin scope on every call, using the stored qualifier.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.business.user.UserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class InjectUserManager(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<UserManager> {
    override fun invoke(): UserManager {
        // A missing definition makes Koin throw.
        return scope.get<UserManager>(qualifier, parameters)
    }
}
