/*
 * Wraps a Koin scope lookup as a no-argument function that yields an ActorManager on each call.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.application.ActorManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class InjectActorManager(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<ActorManager> {
    override fun invoke(): ActorManager {
        // Koin throws here if no matching definition exists.
        return scope.get<ActorManager>(qualifier, parameters)
    }
}
