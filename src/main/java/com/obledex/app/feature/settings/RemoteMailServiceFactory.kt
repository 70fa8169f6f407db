package com.obledex.app.feature.settings

import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.feature.settings.data.remote.RemoteMailService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provider for the [RemoteMailService]
 */
internal val RemoteMailServiceFactory: Function2<Scope, ParametersHolder, RemoteMailService> = { scope, _ ->
	RemoteMailService(
		sessionManager = scope.get<SessionManager>()
	)
}
