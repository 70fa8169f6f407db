package com.obledex.app.core.application

object DecorationAssetUrls {
    /**
     * The host of the config files: the system property elo.server (a base URL, e.g. the stand-in
     * of the game's server, which serves the tester's files) takes its place, as where
     * EloInitializer builds EloUrls; unset, the live host stays.
     */
    private val configFiles get() = System.getProperty("elo.server") ?: "https://config-files.example"

    /**
     * Returns null for a missing id instead of a generic image.
     */
    fun avatarDecorationUrl(decorationAssetId: String?): String? {
        if (decorationAssetId != null)
            return "$configFiles/master/decoration_assets/$decorationAssetId.png"
        else
            return null
    }

    /**
     * The theme only matters when the id is null. A known id gives the same URL in light and dark
     * themes.
     */
    fun profileHeaderUrl(decorationAssetId: String?, isLightTheme: Boolean): String {
        if (decorationAssetId == null) {
            if (isLightTheme)
                return "$configFiles/master/decoration_assets/ph_generic_default.png"
            else
                return "$configFiles/master/decoration_assets/ph_generic_default_dark.png"
        } else {
            return "$configFiles/master/decoration_assets/$decorationAssetId.png"
        }
    }

    /**
     * Points to a zip archive under lottie_animations, not a png like the other helpers.
     */
    fun animatableUrl(decorationAssetId: String): String {
        return "$configFiles/master/decoration_assets/lottie_animations/$decorationAssetId.zip"
    }
}
