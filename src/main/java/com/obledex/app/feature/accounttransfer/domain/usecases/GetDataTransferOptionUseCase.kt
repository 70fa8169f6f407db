/*
 * Looks up the current actor user and converts that user's stored data transfer option, returning
 * null when the user has none stored.
 */
package com.obledex.app.feature.accounttransfer.domain.usecases

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.feature.accounttransfer.domain.models.DataTransferOption
import com.obledex.app.feature.accounttransfer.domain.models.asDataTransferOption

class GetDataTransferOptionUseCase(
    private val actorManager: ActorManager
) {
    suspend operator fun invoke(): DataTransferOption? {
        return actorManager.actorUser().dataTransferOption?.asDataTransferOption()
    }
}
