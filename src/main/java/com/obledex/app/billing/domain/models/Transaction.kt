/*
 * Holds one transaction: id, optional type and subtype, timestamp, a Long per asset, unseen flag.
 */
package com.obledex.app.billing.domain.models

import org.threeten.bp.ZonedDateTime

data class Transaction(
    val transactionId: String,
    val type: TransactionType?,
    val subtype: String?,
    val date: ZonedDateTime,
    val assets: Map<Asset, Long>,
    val unseen: Boolean
)
