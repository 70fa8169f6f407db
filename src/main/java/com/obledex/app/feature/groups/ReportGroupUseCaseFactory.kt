/*
 * Builds a ReportGroupUseCase whose only dependency is the SessionManager from the Koin scope.
 */
package com.obledex.app.feature.groups

import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.feature.groups.domain.usecases.ReportGroupUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Call-site parameters are discarded, so each instance depends only on SessionManager.
 */
internal val reportGroupUseCaseFactory: (Scope, ParametersHolder) -> ReportGroupUseCase = { scope, _ ->
    ReportGroupUseCase(scope.get<SessionManager>())
}
