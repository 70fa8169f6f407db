/*
 * Builds an AddFriendUseCase by resolving its four dependencies from the Koin scope and ignoring
 * any resolution parameters.
 */
package com.obledex.app.feature.groups

import android.content.Context
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.feature.groups.domain.usecases.AddFriendUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Arguments are positional, so the order GroupManager, ConfigManager, DialogManager, Context must
 * match the constructor; if any definition is missing, scope.get throws.
 */
internal val addFriendUseCaseFactory: (Scope, ParametersHolder) -> AddFriendUseCase = { scope, _ ->
    AddFriendUseCase(
        scope.get<GroupManager>(), scope.get<ConfigManager>(), scope.get<DialogManager>(),
        scope.get<Context>(),
    )
}
