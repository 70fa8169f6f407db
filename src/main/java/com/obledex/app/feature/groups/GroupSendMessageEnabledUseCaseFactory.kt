package com.obledex.app.feature.groups

import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.feature.groups.domain.usecases.GroupSendMessageEnabledUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Needs only ChatManager, not GroupManager. Parameters passed at resolution are ignored.
 */
internal val groupSendMessageEnabledUseCaseFactory: (Scope, ParametersHolder) -> GroupSendMessageEnabledUseCase = { scope, _ ->
    GroupSendMessageEnabledUseCase(scope.get<ChatManager>())
}
