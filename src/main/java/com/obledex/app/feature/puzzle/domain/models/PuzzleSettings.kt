/*
 * Holds an optional language string that defaults to null, read and written by
 * PuzzleSettingsJsonAdapter.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PuzzleSettings(
    val language: String? = null,
)
