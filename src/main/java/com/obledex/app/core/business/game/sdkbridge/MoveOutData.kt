/*
 * Bundles game info, a Move and an Acknowledgement into one SdkMessageData payload. All three
 * properties are non-null and have no defaults.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Move
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MoveOutData(
    val gameInfo: GameInfoData,
    val move: Move,
    val acknowledge: Acknowledgement,
) : SdkMessageData
