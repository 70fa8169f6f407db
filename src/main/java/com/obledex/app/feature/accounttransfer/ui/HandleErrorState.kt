/*
 * Yields the fixed Error state, carrying no details of what failed.
 */
package com.obledex.app.feature.accounttransfer.ui

import com.obledex.app.feature.accounttransfer.ui.AccountTransferViewModel.State

internal fun AccountTransferViewModel.handleErrorState() = State.Error
