package com.obledex.app.feature.settings

import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.feature.settings.domain.DefaultLanguageRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provider for [LanguageRepository]
 */
internal val LanguageRepositoryFactory: Function2<Scope, ParametersHolder, LanguageRepository> = { _, _ ->
	DefaultLanguageRepository()
}
