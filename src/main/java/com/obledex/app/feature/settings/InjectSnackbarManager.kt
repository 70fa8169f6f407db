/*
 * Resolves a SnackbarManager from the stored Koin scope each time this Function0 is invoked.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.components.snackbar.SnackbarManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class InjectSnackbarManager(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<SnackbarManager> {
    override fun invoke(): SnackbarManager {
        // The qualifier and optional parameters pass straight through to Koin.
        return scope.get<SnackbarManager>(qualifier, parameters)
    }
}
