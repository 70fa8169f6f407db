/*
 * Holds a tracking id, an untyped result and an optional error flag.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DictionaryResponseData(
  val trackingId: Long,
  val result: Any?,
  val error: Boolean?,
) : SdkMessageData
