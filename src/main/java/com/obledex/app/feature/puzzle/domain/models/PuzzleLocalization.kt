/*
 * Optional promotion and description texts, both null when absent from JSON.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PuzzleLocalization(
	val promotion: String? = null,
	val description: String? = null
)
