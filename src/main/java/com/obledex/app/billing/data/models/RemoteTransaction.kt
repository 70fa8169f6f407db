/*
 * Holds one transaction record: user and transaction ids, a zoned timestamp, a Long amount per
 * Asset and a type string, with subtype and purpose nullable and unseen false unless given.
 */
package com.obledex.app.billing.data.models

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
data class RemoteTransaction (
        val userId: String,
        val transactionId: String,
        val date: ZonedDateTime,
        val assets: Map<Asset, Long>,
        val type: String,
        val subtype: String?,
        val purpose: String?,
        val unseen: Boolean = false)
