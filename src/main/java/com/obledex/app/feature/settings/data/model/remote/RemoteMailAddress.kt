/*
 * Mail address record parsed from JSON; both bounce flags default to false when absent.
 */
package com.obledex.app.feature.settings.data.model.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteMailAddress(
    val address: String?,
    val verified: Boolean?,
    val marketingOptIn: Boolean?,
    val softBounce: Boolean = false,
    val hardBounce: Boolean = false
)
