/*
 * Pairs a timestamp with a language string, serialized as JSON by Moshi.
 */
package com.obledex.app.core.business.gamepackage.impl

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MetaData(
  val timestamp: Long,
  val language: String
)
