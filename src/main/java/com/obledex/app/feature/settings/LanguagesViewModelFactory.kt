package com.obledex.app.feature.settings

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.feature.settings.screens.languages.viewmodel.LanguagesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provider for the [LanguagesViewModel]
 */
internal val LanguagesViewModelFactory: Function2<Scope, ParametersHolder, LanguagesViewModel> = { scope, params ->
	LanguagesViewModel(
		destination = params.get<NavigationDestination>(),
		actorManager = scope.get<ActorManager>(),
		languageRepository = scope.get<LanguageRepository>(),
		navigator = scope.get<EloNavigation>()
	)
}
