/*
 * Builds a ChangeGroupLanguageViewModel for Koin. The destination comes from the parameters
 * supplied at creation. The other four dependencies are resolved from the scope by the type each
 * constructor argument expects.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.ui.changelanguage.viewmodel.ChangeGroupLanguageViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ChangeGroupLanguageViewModelFactory : (Scope, ParametersHolder) -> ChangeGroupLanguageViewModel {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ChangeGroupLanguageViewModel = ChangeGroupLanguageViewModel(
        destination = parameters.get(),
        actorManager = scope.get(),
        languageRepository = scope.get(),
        groupManager = scope.get(),
        applicationScope = scope.get(),
    )
}
