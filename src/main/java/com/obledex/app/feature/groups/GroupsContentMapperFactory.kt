/*
 * Builds a GroupsContentMapper for Koin from six scope-resolved dependencies: the user, JSON,
 * match offer, game package, group and config collaborators. The parameters holder is unused.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.ui.mappers.GroupsContentMapper

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GroupsContentMapperFactory : Function2<Scope, ParametersHolder, GroupsContentMapper> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): GroupsContentMapper {
        return GroupsContentMapper(
            userManager = scope.get(),
            jsonUtils = scope.get(),
            matchOfferManager = scope.get(),
            gamePackageManager = scope.get(),
            groupManager = scope.get(),
            configManager = scope.get(),
        )
    }
}
