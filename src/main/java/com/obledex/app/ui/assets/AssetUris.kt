/*
 * Builds Android asset-folder URIs from relative paths and groups the fixed ones by kind, for
 * example "icons/icon_elo.png" under the asset root.
 */
package com.obledex.app.ui.assets

object AssetUris {
    fun create(filename: String) = "file:///android_asset/$filename"

    object Icons {
        val elo = create("icons/icon_elo.png")
        val allGames = create("icons/icon_allgames.webp")
    }

    object stripes {
        val elo = create("stripes/stripe_elo.png")
    }

    object placeholders {
        val languageFlag = create("placeholders/flag_placeholder.webp")
        val groupsDefault = create("placeholders/groups_default.webp")
    }

    object headers {
        val holiday = create("headers/header_holiday.png")
    }
}
