package com.obledex.app.core.application

/**
 * Sealed class describing the build flavor of the application
 */
sealed class BuildFlavor {
    object Live : BuildFlavor()
    object Beta : BuildFlavor()
    object Dev : BuildFlavor()

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Live", an empty string or any unknown value
         * maps to Dev.
         */
        fun valueOf(flavor: String): BuildFlavor {
            return when (flavor) {
                "live" -> Live
                "beta" -> Beta
                else -> Dev
            }
        }
    }
}
