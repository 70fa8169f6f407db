/*
 * Pairs a version with a DAO version that defaults to 0.
 */
package com.obledex.app.core.datastore

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VersionData(
    val version: Int,
    val daoVersion: Int = 0
)
