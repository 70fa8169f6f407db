/*
 * Names the app themes and maps a stored name back to one.
 */
package com.obledex.app.core.application

sealed class EloThemes(val name: String) {

    data object Light : EloThemes("light")
    data object Dark : EloThemes("dark")
    data object Elo1 : EloThemes("elo1")
    data object Auto : EloThemes("auto")

    companion object {
        /**
         * Matching is exact and case-sensitive, so any other name, including "Light" or an empty
         * string, yields Auto.
         */
        fun valueOf(name: String): EloThemes {
            return when (name) {
                Light.name -> Light
                Dark.name -> Dark
                Elo1.name -> Elo1
                else -> Auto
            }
        }
    }
}
