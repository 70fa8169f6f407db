/*
 * Builds an ObserveGroupUseCase whose sole dependency, GroupManager, comes from the Koin scope.
 */
package com.obledex.app.feature.groups

import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.feature.groups.domain.usecases.ObserveGroupUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * If no GroupManager definition is reachable, scope.get throws during resolution.
 */
internal val observeGroupUseCaseFactory: (Scope, ParametersHolder) -> ObserveGroupUseCase = { scope, _ ->
    ObserveGroupUseCase(scope.get<GroupManager>())
}
