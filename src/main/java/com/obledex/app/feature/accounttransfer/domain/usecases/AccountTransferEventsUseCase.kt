/*
 * Gives out one stream of account transfer events: code in the same module emits into the internal
 * mutable flow, and invoke returns it read-only.
 */
package com.obledex.app.feature.accounttransfer.domain.usecases

import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.feature.accounttransfer.domain.models.AccountTransferEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class AccountTransferEventsUseCase {
    /**
     * Created once per instance, so every call to invoke returns this same flow.
     */
    internal val events: MutableSharedFlow<AccountTransferEvent> = EventChannel()

    operator fun invoke(): Flow<AccountTransferEvent> {
        return events
    }
}
