package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.domain.usecases.GroupSendMessageEnabledUseCase
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Needs only MailAddressRepository. Parameters passed at resolution are ignored.
 */
internal val groupSendMessageEnabledUseCaseFactory: (Scope, ParametersHolder) -> GroupSendMessageEnabledUseCase = { scope, _ ->
    GroupSendMessageEnabledUseCase(scope.get<MailAddressRepository>())
}
