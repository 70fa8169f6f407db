/*
 * SDK message payload of a single integer id, with a Moshi-generated JSON adapter.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class SoundCompleteData(
  val id: Int
) : SdkMessageData
