/*
 * Holds five tournament product ids as a list, built lazily on first access.
 */
package com.obledex.app.feature.tournament

object TournamentProductId {

    val values: List<String> by lazy {
        listOf("JewelsSmall", "JewelsMedium", "JewelsLarge", "JewelsXLarge", "JewelsXXLarge")
    }

}
