/*
 * Moshi-generated model of one game's index entry. It lists each published version with its
 * available sizes, and for the latest version adds media maps, a release date and a GameJson
 * description.
 */
package com.obledex.app.core.business.gamepackage.api

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class IndexGamePackage(
    val id: String,
    val versions: List<Version> = emptyList(),
    val latest: Latest,
) {
    @JsonClass(generateAdapter = true)
    data class Version(
        val version: String,
        val sizes: List<Size> = emptyList(),
    ) {
        override fun toString(): String {
            // Version 1.2 with sizes 128 and 256 prints as "Version[1.2](128, 256)", because
            // joinToString separates entries with ", " by default.
            return "Version[$version](${sizes.joinToString { it.size.toString() }})"
        }
    }

    @JsonClass(generateAdapter = true)
    data class Size(
        val size: Int
    )

    @JsonClass(generateAdapter = true)
    data class Latest(
        val version: String,
        val sizes: List<Size> = emptyList(),
        val screenshots: Map<String, List<String>> = emptyMap(),
        val videos: Map<String, List<String>> = emptyMap(),
        val releaseDate: Date,
        val isGamebox: Boolean = false,
        val description: GameJson,
    )
}
