/*
 * Turns the deletion timing and the CancelEloPlus choice into a data transfer option and records
 * it with the contact, then leaves the flow: logout for an immediate deletion, back navigation
 * otherwise.
 */
package com.obledex.app.feature.accounttransfer.ui

import com.obledex.app.feature.accounttransfer.domain.models.AccountDeletionDate
import com.obledex.app.feature.accounttransfer.domain.models.DataTransferOption
import com.obledex.app.feature.accounttransfer.ui.AccountTransferViewModel.State

internal suspend fun AccountTransferViewModel.deleteAccount(
        deletionDate: AccountDeletionDate?,
        cancelEloPlusOption: State.CancelEloPlus.Option?,
        contact: String?
    ) {
        // Any option other than a refund maps to the matching "no refund" variant
        val option = when {
            // A null cancel option also counts as no refund, so Immediate with null gives
            // DeleteNowNoRefund.
            deletionDate == AccountDeletionDate.Immediate && cancelEloPlusOption != State.CancelEloPlus.Option.Refund -> {
                DataTransferOption.DeleteNowNoRefund
            }
            deletionDate == AccountDeletionDate.Deferred && cancelEloPlusOption != State.CancelEloPlus.Option.Refund -> {
                DataTransferOption.DeleteLaterNoRefund
            }
            // Reached only with a Refund option; a null date with any option ends in DeleteLater.
            deletionDate == AccountDeletionDate.Immediate -> {
                DataTransferOption.DeleteNow
            }
            else -> DataTransferOption.DeleteLater
        }

        // The option is recorded before the logout or navigation below.
        setDataTransferOption(option, contact)

        // A null date takes this branch too, matching the DeleteLater option chosen for it.
        if (deletionDate != AccountDeletionDate.Immediate) {
            navigator.goBack(destination)
        } else {
            logout()
        }
    }
