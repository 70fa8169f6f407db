package com.obledex.app.feature.accounttransfer

import androidx.compose.runtime.Composable

import com.obledex.app.feature.accounttransfer.ui.AccountTransfer

// Shows the account transfer screen.
internal val accountTransferModuleLambda: @Composable () -> Unit = { AccountTransfer() }
