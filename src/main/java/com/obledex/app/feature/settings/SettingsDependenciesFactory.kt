/*
 * Koin provider that hands the resolving scope to SettingsDependenciesImpl.
 */
package com.obledex.app.feature.settings

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Ignores parameters; members resolve lazily from the scope on first access.
 */
internal val SettingsDependenciesFactory: Function2<Scope, ParametersHolder, SettingsDependencies> = { scope, _ ->
	SettingsDependenciesImpl(scope)
}
