/*
 * Assembles the transfer check screen state from the configuration's terms, privacy links and
 * deadline plus caller-supplied user, subscription and mail details.
 */
package com.obledex.app.feature.accounttransfer.ui

import com.obledex.app.billing.domain.models.SubscriptionStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.accounttransfer.domain.models.AccountTransferConfiguration
import com.obledex.app.feature.accounttransfer.ui.AccountTransferViewModel.State
import org.threeten.bp.ZonedDateTime

/**
 * lastDeletionDate comes from the parameter, not from configuration.lastDeletionDate as in the
 * confirm-delete state, and is kept separate from the configuration's deadline.
 */
internal fun AccountTransferViewModel.transferCheckState(
        configuration: AccountTransferConfiguration,
        actor: User,
        hasYearlySubscription: Boolean,
        lastDeletionDate: ZonedDateTime,
        status: SubscriptionStatus,
        lastChance: Boolean,
        mailAddress: String
    ) = State.TransferCheck(
        actor = actor,
        hasYearlySubscription = hasYearlySubscription,
        termsOfServiceUrl = configuration.termsOfServiceUrl,
        privacyPolicyUrl = configuration.privacyPolicyUrl,
        deadline = configuration.deadline,
        lastDeletionDate = lastDeletionDate,
        subscriptionStatus = status,
        lastChance = lastChance,
        mailAddress = mailAddress
    )
