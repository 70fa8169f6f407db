package com.obledex.app.feature.accounttransfer.ui

import com.obledex.app.feature.accounttransfer.ui.AccountTransferViewModel.State

// Runs the callback only when the current state is a transfer check; otherwise yields null
internal suspend fun AccountTransferViewModel.updateTransferCheck(
        state: State,
        callback: suspend (State.TransferCheck) -> State
    ): State? = when (state) {
        is State.TransferCheck -> callback(state)
        else -> null
    }
