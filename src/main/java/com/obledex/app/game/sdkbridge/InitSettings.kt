/*
 * A message that pairs a MessageType with InitSettingsData and is serialized through
 * InitSettingsJsonAdapter.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class InitSettings(
    override val type: MessageType,
    override val data: InitSettingsData
) : SdkMessageWithData
