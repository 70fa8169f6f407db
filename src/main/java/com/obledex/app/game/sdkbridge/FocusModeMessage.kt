/*
 * Pairs a MessageType with FocusModeData; Moshi reads and writes it through
 * FocusModeMessageJsonAdapter.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.FocusModeData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FocusModeMessage(
    override val type: MessageType,
    override val data: FocusModeData,
) : SdkMessageWithData
