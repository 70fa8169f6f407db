package com.obledex.app.feature.groups

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.feature.groups.domain.usecases.UpdateGroupPublicityUseCase
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Uses the join-public-room factory's three dependencies, in the same order, and MailAddressRepository. Resolution
 * parameters are ignored.
 */
internal val updateGroupPublicityUseCaseFactory: (Scope, ParametersHolder) -> UpdateGroupPublicityUseCase = { scope, _ ->
    UpdateGroupPublicityUseCase(scope.get<GroupManager>(), scope.get<ActorManager>(), scope.get<ConfigManager>(), scope.get<MailAddressRepository>())
}
