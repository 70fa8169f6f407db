package com.obledex.app.feature.puzzle.data.entities

import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

/**
 * Parsed by RemoteLeagueEntitlementJsonAdapter. Only previous may be missing or null.
 */
@JsonClass(generateAdapter = true)
data class RemoteLeagueEntitlement(
        val current: String,
        val previous: String?,
        val max: String,
        val updateDate: ZonedDateTime,
        val count: Int,
)
