/*
 * Turns a Koin lookup of DialogManager into a Function0, so callers can fetch it on demand.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.components.dialog.DialogManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class InjectDialogManager(private val scope: Scope, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : Function0<DialogManager> {
    override fun invoke(): DialogManager {
        // The qualifier and parameters are forwarded unchanged.
        return scope.get<DialogManager>(qualifier, parameters)
    }
}
