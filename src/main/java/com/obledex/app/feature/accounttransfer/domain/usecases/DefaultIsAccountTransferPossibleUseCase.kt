/*
 * Decides whether a user may be offered an account transfer: only a user without a stored option,
 * or with AskLater, who also passes the remote configuration checks in enabled.
 */
package com.obledex.app.feature.accounttransfer.domain.usecases

import com.obledex.app.core.business.user.User
import com.obledex.app.core.domain.usecases.IsAccountTransferPossibleUseCase
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.accounttransfer.domain.models.DataTransferOption
import com.obledex.app.feature.accounttransfer.domain.models.asDataTransferOption

import kotlinx.coroutines.flow.first

class DefaultIsAccountTransferPossibleUseCase(
    private val getAccountTransferConfiguration: GetAccountTransferConfigurationUseCase,
) : IsAccountTransferPossibleUseCase {
    override suspend operator fun invoke(actor: User): Boolean {
        val dataTransferOption = actor.dataTransferOption
        // Any stored option other than AskLater returns false at once, without reading the
        // configuration.
        if (dataTransferOption != null &&
            dataTransferOption.asDataTransferOption() != DataTransferOption.AskLater
        ) {
            return false
        }

        return enabled()
    }

    private suspend fun enabled(): Boolean {
        // first() suspends until the configuration flow emits, then uses only that first value.
        val config = getAccountTransferConfiguration().first()

        if (!config.enabled) return false
        // The check passes from the start instant onward, including when now equals startDate.
        if (EloClock.now() < config.startDate) return false

        return true
    }
}
