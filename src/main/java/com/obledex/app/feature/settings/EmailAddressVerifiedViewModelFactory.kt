package com.obledex.app.feature.settings

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import com.obledex.app.feature.settings.screens.emailaddressverified.EmailAddressVerifiedViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provider for the [EmailAddressVerifiedViewModel]
 */
internal val EmailAddressVerifiedViewModelFactory: Function2<Scope, ParametersHolder, EmailAddressVerifiedViewModel> = { scope, params ->
	EmailAddressVerifiedViewModel(
		destination = params.get<NavigationDestination>(),
		navigator = scope.get<EloNavigation>(),
		mailAddressRepository = scope.get<MailAddressRepository>(),
		applicationScope = scope.get<ApplicationScope>()
	)
}
