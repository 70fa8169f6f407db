package com.obledex.app.feature.settings

import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import com.obledex.app.feature.settings.domain.usecase.ObserveMailAddressVerifiedUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provider for the [ObserveMailAddressVerifiedUseCase]
 */
internal val ObserveMailAddressVerifiedUseCaseFactory: Function2<Scope, ParametersHolder, ObserveMailAddressVerifiedUseCase> = { scope, _ ->
	ObserveMailAddressVerifiedUseCase(
		mailAddressRepository = scope.get<MailAddressRepository>()
	)
}
