/*
 * Holds avatar image locations: local asset paths for special cases and five remote default
 * images, with a random pick and a membership check over the remote ones.
 */
package com.obledex.app.core.application

import kotlin.random.Random

object DefaultAvatarUrls {

    const val placeholder = "file:///android_asset/avatars/placeholder.png"
    const val random = "file:///android_asset/avatars/avatarrandom.png"
    const val multi = "file:///android_asset/avatars/avatarmulti.png"
    const val deleted = "file:///android_asset/avatars/avatardeleted.png"
    const val bot = "file:///android_asset/avatars/bot.webp"
    const val frozen = "file:///android_asset/avatars/avatarfrozen.png"

    val urls = listOf(
        "https://avatar-images.example/RDEF8Fezvl",
        "https://avatar-images.example/fM7V5Fmc5O",
        "https://avatar-images.example/ZnFjJyxzVc",
        "https://avatar-images.example/rBSnnJsREj",
        "https://avatar-images.example/BX13SGRPci"
    )

    /**
     * Draws uniformly from urls, so its result always passes isDefaultAvatarUrl.
     */
    fun random(): String {
        return urls[Random.nextInt(urls.size)]
    }

    /**
     * Return `true` if given [url] is null or a default avatar, otherwise `false`.
     */
    fun isDefaultAvatarUrl(url: String?): Boolean {
        // Only the remote urls match; local constants such as placeholder return false.
        return url == null || urls.contains(url)
    }

}
