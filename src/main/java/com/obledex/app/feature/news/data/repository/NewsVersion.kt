/*
 * Holds the version number read from or written to news JSON.
 */
package com.obledex.app.feature.news.data.repository

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NewsVersion(val version: Int)
