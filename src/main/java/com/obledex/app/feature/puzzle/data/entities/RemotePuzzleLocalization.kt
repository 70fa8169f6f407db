/*
 * JSON shape of one puzzle localization, where both text fields may be null or absent.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemotePuzzleLocalization(
    val promotion: String?,
    val description: String?
)
