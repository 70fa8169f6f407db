/*
 * Carries optional SDK context; moveIndexAvailable is null when not provided.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SdkContext(
    val moveIndexAvailable: Boolean? = null,
)
