/*
 * SDK message payload of one required integer index, with a Moshi-generated JSON adapter.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class SelectPlayerData(
  val index: Int
) : SdkMessageData
