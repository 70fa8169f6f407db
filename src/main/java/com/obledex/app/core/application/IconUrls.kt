package com.obledex.app.core.application

/** Icon URLs in the app's assets under icons/. */
object IconUrls {
    /**
     * Paths must match files under assets/icons; a renamed asset fails only when it is loaded.
     */
    const val news       = "file:///android_asset/icons/icon_news.png"
    const val help       = "file:///android_asset/icons/icon_help.png"
    const val helpNewbies = "file:///android_asset/icons/icon_helpnewbies.png"
    const val lobby      = "file:///android_asset/icons/icon_lobby.png"
}
