package com.obledex.app.core.application

/** Placeholder image URLs in the app's assets under placeholders/. */
object PlaceholderUrls {
    /**
     * Paths must match files under assets/placeholders; a missing file fails only when it is
     * loaded.
     */
    const val game          = "file:///android_asset/placeholders/game_placeholder.webp"
    const val group         = "file:///android_asset/placeholders/group_placeholder.webp"
    const val groupsDefault = "file:///android_asset/placeholders/groups_default.webp"
}
