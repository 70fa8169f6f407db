/*
 * Outcomes of the data transfer prompt, one per user decision.
 */
package com.obledex.app.feature.accounttransfer.domain.models

public enum class AccountTransferEvent {
    DataTransferAccepted,
    DataTransferPostponed,
    DataTransferDeleteNow,
    DataTransferDeleteLater,
}
