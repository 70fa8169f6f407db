/*
 * Builds a JoinPublicRoomUseCase from three dependencies resolved through the Koin scope, ignoring
 * resolution parameters.
 */
package com.obledex.app.feature.groups

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.feature.groups.domain.usecases.JoinPublicRoomUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The order GroupManager, ActorManager, ConfigManager is positional and must track the constructor
 * signature.
 */
internal val joinPublicRoomUseCaseFactory: (Scope, ParametersHolder) -> JoinPublicRoomUseCase = { scope, _ ->
    JoinPublicRoomUseCase(scope.get<GroupManager>(), scope.get<ActorManager>(), scope.get<ConfigManager>())
}
