/*
 * The settings payload. locale and colors must be given; useGameBackground defaults to false, and
 * styles defaults to one entry, fontSize "36px".
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SdkMessageData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class InitSettingsData(
    val locale: String,
    val useGameBackground: Boolean = false,
    val styles: Map<String, Any> = mapOf("fontSize" to "36px"),
    val colors: Map<String, String>,
) : SdkMessageData
