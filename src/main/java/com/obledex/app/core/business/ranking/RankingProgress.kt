/*
 * Carries one ranking progress entry; every field has a default, so JSON may omit any of them.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class RankingProgress(
      val userId: String = "",
      val context: String = "",
      val trigger: String = "",
      val delta: Int = 0,
      val timestamp: Date = Date()
)
