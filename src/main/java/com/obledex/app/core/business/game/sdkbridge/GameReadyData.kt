/*
 * Carries the GameInfoData payload of an SDK message for Moshi.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GameReadyData(
    val gameInfo: GameInfoData
) : SdkMessageData
