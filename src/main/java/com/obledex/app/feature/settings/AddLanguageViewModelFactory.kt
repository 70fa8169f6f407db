/*
 * Builds an AddLanguageViewModel for Koin, taking the NavigationDestination from caller-supplied
 * parameters and resolving ActorManager, LanguageRepository and EloNavigation from the scope. The
 * destination lookup runs first, so a missing parameter raises DefinitionParameterException before
 * any scope resolution.
 */
package com.obledex.app.feature.settings

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.feature.settings.screens.addlanguage.viewmodel.AddLanguageViewModel
import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.ext.getFullName

internal object AddLanguageViewModelFactory : Function2<Scope, ParametersHolder, AddLanguageViewModel> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder,
    ): AddLanguageViewModel {
        // Because this is registered as a factory, each request builds a new view model and needs
        // its own NavigationDestination parameter.
        return AddLanguageViewModel(
            params.getOrNull<NavigationDestination>(NavigationDestination::class)
                ?: throw DefinitionParameterException(
                    "No value found for type '${NavigationDestination::class.getFullName()}'"
                ),
            scope.get<ActorManager>(),
            scope.get<LanguageRepository>(),
            scope.get<EloNavigation>(),
        )
    }
}
