/*
 * Supplies a CoroutineScope from the stored Koin scope whenever it is invoked.
 */
package com.obledex.app.feature.settings

import kotlinx.coroutines.CoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class InjectCoroutineScope(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<CoroutineScope> {
    override fun invoke(): CoroutineScope {
        // A null parameters lambda means no arguments reach the definition.
        return scope.get<CoroutineScope>(qualifier, parameters)
    }
}
