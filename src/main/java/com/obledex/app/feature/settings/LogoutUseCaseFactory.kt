package com.obledex.app.feature.settings

import android.content.Context
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.feature.settings.domain.usecase.LogoutUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provider for the [LogoutUseCase]
 */
internal val LogoutUseCaseFactory: Function2<Scope, ParametersHolder, LogoutUseCase> = { scope, _ ->
	LogoutUseCase(
		productRepository = scope.get<ProductRepository>(),
		settings = scope.get<Settings>(),
		context = scope.get<Context>(),
		eloActivity = scope.get<EloActivity>()
	)
}
