package com.obledex.app.feature.groups

import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.feature.groups.domain.usecases.ListPublicRoomsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * SessionManager is passed before GroupManager and UserManager, matching the constructor's positional order.
 * Parameters are ignored.
 */
internal val listPublicRoomsUseCaseFactory: (Scope, ParametersHolder) -> ListPublicRoomsUseCase =
    { scope, _ ->
        ListPublicRoomsUseCase(scope.get<SessionManager>(), scope.get<GroupManager>(), scope.get<UserManager>())
    }
