/*
 * Pairs game info with an acknowledgement, both required, and implements SdkMessageData.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.obledex.app.core.business.game.model.Acknowledgement
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AcknowledgeData(
  val gameInfo: GameInfoData,
  val acknowledge: Acknowledgement,
) : SdkMessageData
