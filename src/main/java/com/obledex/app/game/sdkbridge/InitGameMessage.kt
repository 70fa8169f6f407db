/*
 * A Moshi-serializable message that pairs a MessageType with InitData, read and written through
 * InitGameMessageJsonAdapter.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.InitData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class InitGameMessage(
    override val type: MessageType,
    override val data: InitData
) : SdkMessageWithData
