/*
 * Decides whether the account-transfer prompt is at its last chance by comparing the locally
 * stored postponement count and the current time against the transfer configuration.
 */
package com.obledex.app.feature.accounttransfer.domain.usecases

import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import kotlinx.coroutines.flow.first

class IsAccountTransferLastChanceUseCase(
    private val preferencesDataStore: PreferencesDataStore,
    private val getAccountTransferConfiguration: GetAccountTransferConfigurationUseCase
) {
    suspend operator fun invoke(): Boolean {
        // A missing count reads as zero.
        val askLaterCount = preferencesDataStore.data.first()[SetDataTransferOptionUseCase.AskLaterCountPreferencesKey] ?: 0
        val configuration = getAccountTransferConfiguration().first()
        // Either limit is enough: a count of 3 against a limit of 3 gives true even before the
        // deletion date.
        return askLaterCount >= configuration.askLaterCount ||
                EloClock.currentTimeMillis() >= configuration.lastDeletionDate.epochMillis
    }
}
