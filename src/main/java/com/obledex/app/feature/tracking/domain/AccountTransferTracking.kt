/*
 * Reports account transfer choices to Adjust. Construction starts collecting the events from
 * AccountTransferEventsUseCase in the given scope, and each event is sent as an Adjust event whose
 * token depends on its kind. Tracking lasts as long as that scope does.
 */
package com.obledex.app.feature.tracking.domain

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.feature.accounttransfer.domain.models.AccountTransferEvent
import com.obledex.app.feature.accounttransfer.domain.usecases.AccountTransferEventsUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class AccountTransferTracking(
    private val accountTransferEvents: AccountTransferEventsUseCase,
    coroutineScope: CoroutineScope
) {
    private val logger = EloLogger()

    init {
        logger.debug { "init" }

        // Collection starts as soon as the object is constructed, so the caller must pass a scope
        // that outlives the events it wants tracked.
        accountTransferEvents.invoke()
            .onEach { event ->
                logger.debug { "OnEvent: $event" }

                // This `when` is an expression with no else branch, so a new AccountTransferEvent
                // case will not compile until it is given a token here.
                val trackEventToken: String = when (event) {
                    AccountTransferEvent.DataTransferAccepted -> "4irsfx"
                    AccountTransferEvent.DataTransferPostponed -> "dmt9tr"
                    AccountTransferEvent.DataTransferDeleteNow -> "82lach"
                    AccountTransferEvent.DataTransferDeleteLater -> "ubhwoa"
                }

                Adjust.trackEvent(AdjustEvent(trackEventToken))
            }
            .launchIn(coroutineScope)
    }
}
