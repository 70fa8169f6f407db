/*
 * Invoking it resolves a SnackbarManager through Koin with the stored qualifier and parameter
 * factory. Each call picks the scope again: the component's scope for a KoinScopeComponent, the
 * root scope for any other.
 */
package com.obledex.app.application

import com.obledex.app.core.components.snackbar.SnackbarManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SnackbarManagerLookup(
	val component: KoinComponent,
	val qualifier: Qualifier?,
	val parameters: (() -> ParametersHolder)?
) : () -> SnackbarManager {
	override fun invoke(): SnackbarManager {
		val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
		return scope.get<SnackbarManager>(qualifier, parameters)
	}

}
