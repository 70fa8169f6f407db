/*
 * Groups the account transfer settings: whether it is enabled, its dates, postpone intervals and
 * policy links.
 */
package com.obledex.app.feature.accounttransfer.domain.models

import org.threeten.bp.ZonedDateTime
import kotlin.time.Duration

public data class AccountTransferConfiguration(
    val enabled: Boolean,
    val startDate: ZonedDateTime,
    val deadline: ZonedDateTime,
    val lastDeletionDate: ZonedDateTime,
    val postponeIntervals: List<Duration> = emptyList(),
    val privacyPolicyUrl: String = "",
    val termsOfServiceUrl: String = "",
) {
    /**
     * One ask-later step per interval, so an empty list gives 0.
     */
    val askLaterCount: Int get() = postponeIntervals.size
}
