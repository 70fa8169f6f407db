/*
 * Holds the single unread flag of a news item's metadata.
 */
package com.obledex.app.feature.news.data.repository

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NewsMetaData (
    val unread: Boolean
)
