/*
 * Builds the confirm-delete screen state, counting whole calendar days from today until the
 * configured last deletion date.
 */
package com.obledex.app.feature.accounttransfer.ui

import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.feature.accounttransfer.domain.models.AccountTransferConfiguration
import com.obledex.app.feature.accounttransfer.ui.AccountTransferViewModel.State

/**
 * Subtracting epoch days gives, for example, 1 for a deadline tomorrow, 0 for today and a negative
 * count once it has passed, narrowed to Int.
 */
internal fun AccountTransferViewModel.confirmDeleteState(
        configuration: AccountTransferConfiguration,
        actor: User
    ) = State.ConfirmDelete(
        actor = actor,
        remainingDays = (configuration.lastDeletionDate.epochDay - EloClock.now().epochDay).toInt(),
        deadline = configuration.lastDeletionDate
    )
