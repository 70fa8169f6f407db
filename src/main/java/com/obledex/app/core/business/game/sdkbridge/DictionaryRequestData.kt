/*
 * Carries optional language and options, plus required words and a tracking id.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DictionaryRequestData(
  val language: String?,
  val words: List<String>,
  val options: Map<String, Any?>?,
  val trackingId: Long,
) : SdkMessageData
