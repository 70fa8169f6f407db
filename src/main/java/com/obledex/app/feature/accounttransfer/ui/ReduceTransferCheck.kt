/*
 * Marks a transfer check as finished by clearing busy and setting checked, keeping every other
 * field.
 */
package com.obledex.app.feature.accounttransfer.ui

import com.obledex.app.feature.accounttransfer.ui.AccountTransferViewModel.State

internal fun AccountTransferViewModel.reduceTransferCheck(
        check: State.TransferCheck
    ) = check.copy(
        busy = false,
        checked = true
    )
