/*
 * Supplies Settings from Koin whenever invoked, with no caching between calls. The scope is the
 * component's own when it implements KoinScopeComponent, else the root scope; qualifier and
 * parameters may be null.
 */
package com.obledex.app.application

import com.obledex.app.core.Settings
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SettingsLookup(
	val component: KoinComponent,
	val qualifier: Qualifier?,
	val parameters: (() -> ParametersHolder)?
) : () -> Settings {
	override fun invoke(): Settings {
		val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
		return scope.get<Settings>(qualifier, parameters)
	}

}
