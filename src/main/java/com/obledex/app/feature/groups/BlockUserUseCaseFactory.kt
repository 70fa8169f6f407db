/*
 * Supplies the BlockUserUseCase abstraction with its concrete BlockUserUseCaseImpl, resolving
 * seven dependencies from the Koin scope, among them the Android Context, and ignoring resolution
 * parameters.
 */
package com.obledex.app.feature.groups

import android.content.Context
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.domain.usecases.BlockUserUseCase
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.feature.groups.domain.usecases.BlockUserUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The declared return type is the interface, so anything requesting BlockUserUseCase through this
 * lambda receives the implementation; the seven arguments are positional and must follow the
 * constructor's order exactly.
 */
internal val blockUserUseCaseFactory: (Scope, ParametersHolder) -> BlockUserUseCase = { scope, _ ->
    BlockUserUseCaseImpl(
        scope.get<GroupManager>(), scope.get<ChatManager>(), scope.get<ConfigManager>(), scope.get<DialogManager>(), scope.get<SessionManager>(),
        scope.get<ActorManager>(), scope.get<Context>(),
    )
}
