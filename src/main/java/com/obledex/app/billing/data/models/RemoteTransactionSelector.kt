package com.obledex.app.billing.data.models

import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

/**
 * Defines which transactions should be retrieved.
 */
sealed interface RemoteTransactionSelector {
    /**
     * Each selector defaults this to its own name, "Latest" or "Unseen", so the written JSON says
     * which kind it is.
     */
    val type: String

    /**
     * @property limit maximal number of transactions
     * @property after the last seen element, used for pagination
     */
    @JsonClass(generateAdapter = true)
    data class Latest(
        override val type: String = "Latest",
        val limit: Int?,
        val after: Paging?,
    ) : RemoteTransactionSelector {
        /**
         * Both fields are required, so a page cursor always carries an id together with its date.
         */
        @JsonClass(generateAdapter = true)
        data class Paging (
            val transactionId: String,
            val date: ZonedDateTime,
        )
    }

    /**
     * Selects all transactions that are marked as unseen.
     */
    @JsonClass(generateAdapter = true)
    data class Unseen(
        override val type: String = "Unseen",
    ) : RemoteTransactionSelector
}
