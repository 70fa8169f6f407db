/*
 * Optional suspension details; both fields default to null when absent from JSON.
 */
package com.obledex.app.core.session.impl

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class SuspensionData(
    val date: Date? = null,
    val userId: String? = null
)
