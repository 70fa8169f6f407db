/*
 * Immutable Moshi-mapped settings: an enabled flag, two required dates, postpone intervals in
 * seconds and two URLs, each defaulted except the dates.
 */
package com.obledex.app.feature.accounttransfer.data.entities

import com.squareup.moshi.JsonClass

import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
data class RemoteDataTransferConfiguration(
    val enabled: Boolean = false,
    val startDate: ZonedDateTime,
    val latestDeletionDate: ZonedDateTime,
    val postponeIntervalsInSeconds: List<Int> = listOf(),
    val privacyPolicyURL: String = "",
    val termsOfServiceURL: String = "",
)
