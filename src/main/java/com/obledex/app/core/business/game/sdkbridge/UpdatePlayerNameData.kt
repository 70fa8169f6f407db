/*
 * SDK message payload pairing an integer index with a non-null name.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class UpdatePlayerNameData(
  val index: Int,
  val name: String,
) : SdkMessageData
