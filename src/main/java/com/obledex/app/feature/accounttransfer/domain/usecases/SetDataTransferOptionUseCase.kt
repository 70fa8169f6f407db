/*
 * Records the user's data-transfer choice. Every option except AskLater goes to the remote data
 * source with the optional contact. AskLater only increments a local counter. Each option then
 * emits a matching event. The last-chance check reads the same counter and compares it with its
 * configured limit.
 */
package com.obledex.app.feature.accounttransfer.domain.usecases

import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.intPreferencesKey
import com.obledex.app.feature.accounttransfer.data.remote.RemoteDataTransferDataSource
import com.obledex.app.feature.accounttransfer.domain.models.AccountTransferEvent
import com.obledex.app.feature.accounttransfer.domain.models.DataTransferOption
import com.obledex.app.feature.accounttransfer.domain.models.toRemote

class SetDataTransferOptionUseCase(
    private val remoteDataTransferDataSource: RemoteDataTransferDataSource,
    private val preferencesDataStore: PreferencesDataStore,
    private val events: AccountTransferEventsUseCase,
) {
    companion object {
        /**
         * IsAccountTransferLastChanceUseCase reads this key too, so both use cases must share it.
         */
        val AskLaterCountPreferencesKey = intPreferencesKey("account_transfer_ask_later_count")
    }

    suspend operator fun invoke(option: DataTransferOption, contact: String? = null) {
        if (option != DataTransferOption.AskLater) {
            remoteDataTransferDataSource.setDataTransferOption(option.toRemote(), contact)
        }
        if (option == DataTransferOption.AskLater) {
            preferencesDataStore.edit {
                // An absent value counts as zero, so the first postponement stores 1.
                it[AskLaterCountPreferencesKey] = (it[AskLaterCountPreferencesKey] ?: 0) + 1
            }
        }

        // The when covers every option and maps both delete-now variants to one event and both
        // delete-later variants to another.
        events.events.tryEmit(
            when (option) {
                DataTransferOption.AskLater -> AccountTransferEvent.DataTransferPostponed
                DataTransferOption.Transfer -> AccountTransferEvent.DataTransferAccepted
                DataTransferOption.DeleteNow, DataTransferOption.DeleteNowNoRefund -> AccountTransferEvent.DataTransferDeleteNow
                DataTransferOption.DeleteLater, DataTransferOption.DeleteLaterNoRefund -> AccountTransferEvent.DataTransferDeleteLater
            }
        )
    }
}
