package com.obledex.app.core.application

object DecorationAssetUrls {
    /**
     * Returns null for a missing id instead of a generic image.
     */
    fun avatarDecorationUrl(decorationAssetId: String?): String? {
        if (decorationAssetId != null)
            return "https://config-files.example/master/decoration_assets/$decorationAssetId.png"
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
                return "https://config-files.example/master/decoration_assets/ph_generic_default.png"
            else
                return "https://config-files.example/master/decoration_assets/ph_generic_default_dark.png"
        } else {
            return "https://config-files.example/master/decoration_assets/$decorationAssetId.png"
        }
    }

    /**
     * Points to a zip archive under lottie_animations, not a png like the other helpers.
     */
    fun animatableUrl(decorationAssetId: String): String {
        return "https://config-files.example/master/decoration_assets/lottie_animations/$decorationAssetId.zip"
    }
}
