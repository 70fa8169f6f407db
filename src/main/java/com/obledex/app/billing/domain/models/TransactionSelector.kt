/*
 * Selects transactions either as Unseen or as Latest, with an optional limit and an id-plus-date
 * paging cursor.
 */
package com.obledex.app.billing.domain.models

import org.threeten.bp.ZonedDateTime

sealed class TransactionSelector {
    object Unseen : TransactionSelector()
    data class Latest(
        val limit: Int? = null,
        val after: Paging? = null
    ) : TransactionSelector() {
        data class Paging(val transactionId: String, val date: ZonedDateTime)
    }
}
