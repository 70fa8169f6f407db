/*
 * Pairs a message type with its SelectPlayerData payload, and Moshi generates the JSON adapter for
 * it.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SelectPlayerData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SelectPlayerMessage (
    override val type: MessageType,
    override val data: SelectPlayerData
) : SdkMessageWithData
