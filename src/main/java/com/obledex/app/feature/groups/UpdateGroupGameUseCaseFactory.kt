/*
 * Builds an UpdateGroupGameUseCase wired to the GroupManager resolved from the Koin scope.
 */
package com.obledex.app.feature.groups

import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.feature.groups.domain.usecases.UpdateGroupGameUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The ParametersHolder is ignored, so instances cannot be customised at resolution time.
 */
internal val updateGroupGameUseCaseFactory: (Scope, ParametersHolder) -> UpdateGroupGameUseCase = { scope, _ ->
    UpdateGroupGameUseCase(scope.get<GroupManager>())
}
