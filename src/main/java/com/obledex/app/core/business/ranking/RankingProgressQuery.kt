/*
 * Query for ranking progress by trigger, optionally narrowed to one context.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RankingProgressQuery(
      val trigger: String,
      val context: String? = null
)
