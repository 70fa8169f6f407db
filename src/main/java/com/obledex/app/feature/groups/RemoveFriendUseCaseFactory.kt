/*
 * Builds a RemoveFriendUseCase from the group manager and dialog manager in the Koin scope.
 */
package com.obledex.app.feature.groups

import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.feature.groups.domain.usecases.RemoveFriendUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Arguments are positional, with GroupManager first and DialogManager second, and resolution
 * parameters are ignored.
 */
internal val removeFriendUseCaseFactory: (Scope, ParametersHolder) -> RemoveFriendUseCase = { scope, _ ->
    RemoveFriendUseCase(scope.get<GroupManager>(), scope.get<DialogManager>())
}
