/*
 * Fetches an EloActivity from the captured Koin scope on each invocation, passing along the
 * qualifier and parameters.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.android.lifecycle.EloActivity
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class InjectEloActivity(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<EloActivity> {
    override fun invoke(): EloActivity {
        // Fails with a Koin exception when nothing matches.
        return scope.get<EloActivity>(qualifier, parameters)
    }
}
