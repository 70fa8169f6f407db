/*
 * Carries a single Move as SdkMessageData, serialized by a Moshi-generated adapter.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.obledex.app.core.business.game.model.Move
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MoveInData(val move: Move) : SdkMessageData
