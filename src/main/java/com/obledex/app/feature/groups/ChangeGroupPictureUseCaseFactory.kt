/*
 * Koin factory that assembles a ChangeGroupPictureUseCase from the scope's group manager, dialog
 * manager and image upload dependency. Parameters given at call time are never read.
 */
package com.obledex.app.feature.groups

import com.obledex.app.feature.groups.domain.usecases.ChangeGroupPictureUseCase

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChangeGroupPictureUseCaseFactory : Function2<Scope, ParametersHolder, ChangeGroupPictureUseCase> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ChangeGroupPictureUseCase {
        return ChangeGroupPictureUseCase(
            groupManager = scope.get(),
            dialogManager = scope.get(),
            imageUpload = scope.get(),
        )
    }
}
