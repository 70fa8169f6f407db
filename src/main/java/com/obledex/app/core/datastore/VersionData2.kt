package com.obledex.app.core.datastore

import com.squareup.moshi.JsonClass

/**
 * The version that a data namespace was last initialized with.
 */
@JsonClass(generateAdapter = true)
data class VersionData2(
    val version: String
)
