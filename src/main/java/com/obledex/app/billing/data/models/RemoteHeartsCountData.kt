/*
 * Single-field JSON payload carrying a required integer count.
 */
package com.obledex.app.billing.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteHeartsCountData(
   val count: Int
)
