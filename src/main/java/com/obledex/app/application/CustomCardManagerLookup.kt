/*
 * Function object that yields a CustomCardManager on each call, looked up anew in Koin rather than
 * cached. A KoinScopeComponent uses its own scope; any other component uses the root scope of its
 * Koin instance.
 */
package com.obledex.app.application

import com.obledex.app.core.business.customcard.CustomCardManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CustomCardManagerLookup(
	val component: KoinComponent,
	val qualifier: Qualifier?,
	val parameters: (() -> ParametersHolder)?
) : () -> CustomCardManager {
	override fun invoke(): CustomCardManager {
		val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
		return scope.get<CustomCardManager>(qualifier, parameters)
	}

}
