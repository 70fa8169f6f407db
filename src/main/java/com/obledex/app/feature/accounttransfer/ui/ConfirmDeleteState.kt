package com.obledex.app.feature.accounttransfer.ui

import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.getEpochDay
import com.obledex.app.feature.accounttransfer.domain.models.AccountTransferConfiguration
import com.obledex.app.feature.accounttransfer.ui.AccountTransferViewModel.State

/**
 * diff counts epoch days from today to the last deletion date, e.g. 20 minus 17 gives 3; negative
 * once that date has passed.
 */
internal fun AccountTransferViewModel.confirmDeleteState(
        configuration: AccountTransferConfiguration,
        actor: User
    ) = State.ConfirmDelete(
        actor = actor,
        diff = (configuration.lastDeletionDate.getEpochDay() - EloClock.now().getEpochDay()).toInt(),
        lastDate = configuration.lastDeletionDate
    )
