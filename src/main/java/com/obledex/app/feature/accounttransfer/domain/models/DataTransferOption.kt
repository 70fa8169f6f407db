/*
 * Choices for a user's data; toRemote sends each name unchanged.
 */
package com.obledex.app.feature.accounttransfer.domain.models

public enum class DataTransferOption {
    AskLater,
    Transfer,
    DeleteNow,
    DeleteNowNoRefund,
    DeleteLater,
    DeleteLaterNoRefund,
}
