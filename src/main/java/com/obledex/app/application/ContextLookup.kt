/*
 * Resolves a Context from Koin each time it is invoked. It uses the component's own scope when the
 * component is a KoinScopeComponent, otherwise the root scope, and passes the qualifier and
 * parameters through.
 */
package com.obledex.app.application

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ContextLookup(
	val component: KoinComponent,
	val qualifier: Qualifier?,
	val parameters: (() -> ParametersHolder)?
) : () -> Context {
	override fun invoke(): Context {
		val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
		return scope.get<Context>(qualifier, parameters)
	}

}
