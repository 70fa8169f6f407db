package com.obledex.app.feature.settings

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.feature.settings.screens.welcomeback.viewmodel.WelcomeBackViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provider for the [WelcomeBackViewModel]
 */
internal val WelcomeBackViewModelFactory: Function2<Scope, ParametersHolder, WelcomeBackViewModel> = { scope, params ->
	WelcomeBackViewModel(
		destination = params.get<NavigationDestination>(),
		actorManager = scope.get<ActorManager>(),
		navigator = scope.get<EloNavigation>(),
		dialogManager = scope.get<DialogManager>()
	)
}
