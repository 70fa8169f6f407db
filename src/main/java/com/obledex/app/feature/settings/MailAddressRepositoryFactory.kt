package com.obledex.app.feature.settings

import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.feature.settings.data.remote.RemoteMailService
import com.obledex.app.feature.settings.data.repository.DefaultMailAddressRepository
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provider for the [MailAddressRepository]
 */
internal val MailAddressRepositoryFactory: Function2<Scope, ParametersHolder, MailAddressRepository> = { scope, _ ->
	DefaultMailAddressRepository(
		remoteMailService = scope.get<RemoteMailService>(),
		preferencesDataStore = scope.get<PreferencesDataStore>()
	)
}
