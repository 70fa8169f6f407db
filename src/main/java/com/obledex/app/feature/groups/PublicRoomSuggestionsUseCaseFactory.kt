/*
 * Builds a PublicRoomSuggestionsUseCase from GroupManager, ActorManager, a ListPublicRoomsUseCase
 * and the preferences data store, all resolved from the Koin scope.
 */
package com.obledex.app.feature.groups

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.feature.groups.domain.usecases.ListPublicRoomsUseCase
import com.obledex.app.feature.groups.domain.usecases.PublicRoomSuggestionsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * ListPublicRoomsUseCase is fetched from the scope rather than constructed here, so resolving this
 * use case also resolves that one and its own dependencies.
 */
internal val publicRoomSuggestionsUseCaseFactory: (Scope, ParametersHolder) -> PublicRoomSuggestionsUseCase = { scope, _ ->
    PublicRoomSuggestionsUseCase(
        scope.get<GroupManager>(), scope.get<ActorManager>(), scope.get<ListPublicRoomsUseCase>(),
        scope.get<PreferencesDataStore>(),
    )
}
