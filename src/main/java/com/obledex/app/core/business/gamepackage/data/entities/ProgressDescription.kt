/*
 * Holds three required integers read from JSON.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProgressDescription(
	val match: Int,
	val winfactor: Int,
	val streakbonus: Int
)
