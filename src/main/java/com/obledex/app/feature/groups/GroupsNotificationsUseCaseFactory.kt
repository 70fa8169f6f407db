/*
 * Binds the GroupsNotificationsUseCase interface to DefaultGroupsNotificationsUseCase, so anything
 * requesting the interface gets this implementation. Of its five scope-resolved dependencies,
 * groupsContentUseCase means the scope must also be able to build a GroupsContentUseCase.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.domain.usecases.DefaultGroupsNotificationsUseCase
import com.obledex.app.feature.groups.domain.usecases.GroupsNotificationsUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GroupsNotificationsUseCaseFactory : Function2<Scope, ParametersHolder, GroupsNotificationsUseCase> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): GroupsNotificationsUseCase {
        return DefaultGroupsNotificationsUseCase(
            newsManager = scope.get(),
            applicationScope = scope.get(),
            actorManager = scope.get(),
            groupsContentUseCase = scope.get(),
            configManager = scope.get(),
        )
    }
}
