/*
 * Holds one player's emotion entry for a list: an optional animation, the player's two colors, and
 * an avatar as a bitmap or URL, with a content check over some of those fields.
 */
package com.obledex.app.game.gamecard.view.playerjoined

import android.graphics.Bitmap

import com.obledex.app.core.components.lottie.model.LottieAnimation
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey

data class PlayerEmotion(
    override val id: ItemKey,
    val animation: LottieAnimation?,
    val playerColor: Int,
    val playerBackgroundColor: Int,
    val playerImage: Bitmap?,
    val playerImageUrl: String?,
) : Item {
    override fun isContentTheSame(other: Item): Boolean {
        val emotion = other as? PlayerEmotion ?: return false
        // The animation is compared by reference and both playerImageUrl and id are left out, so a
        // changed URL alone still counts as the same content.
        return this.animation === emotion.animation &&
            this.playerColor == emotion.playerColor &&
            this.playerBackgroundColor == emotion.playerBackgroundColor &&
            this.playerImage == emotion.playerImage
    }
}
