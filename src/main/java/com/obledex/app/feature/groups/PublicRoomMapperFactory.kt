/*
 * Builds a PublicRoomMapper backed by the LanguageRepository resolved from the Koin scope.
 */
package com.obledex.app.feature.groups

import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.feature.groups.domain.mappers.PublicRoomMapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The mapper takes no call-site parameters, and the ParametersHolder is ignored.
 */
internal val publicRoomMapperFactory: (Scope, ParametersHolder) -> PublicRoomMapper = { scope, _ ->
    PublicRoomMapper(scope.get<LanguageRepository>())
}
