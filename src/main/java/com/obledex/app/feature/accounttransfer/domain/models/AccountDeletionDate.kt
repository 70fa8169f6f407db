package com.obledex.app.feature.accounttransfer.domain.models

/**
 * Represents the date an account will be deleted.
 */
public enum class AccountDeletionDate {
    /**
     * Only two timings exist, so a when over this enum must cover both.
     */
    Immediate,

    Deferred,
}
