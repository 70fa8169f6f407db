/*
 * Picks an avatar image source for each kind of game-card player and draws it as a bordered avatar
 * that can move between screens as a shared element. avatarUrl maps the player variant to a URL,
 * which PlayerAvatar passes to Avatar. PlayerAvatar takes the border color from the attributes or
 * the player and animates changes to it. It adds shared-element bounds animation only when a
 * visibility scope is given, and draws a decoration around the avatar for user players.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.BoundsTransform
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.showUserProfileClickable
import com.obledex.app.core.application.DecorationAssetUrls
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.game.gamecardv2.viewmodel.AIPlayer
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.NPCPlayer
import com.obledex.app.game.gamecardv2.viewmodel.RandomPlayer
import com.obledex.app.game.gamecardv2.viewmodel.UserPlayer

/**
 * Fallback bounds spring, used when no transition spec or spec bounds are given; the Rect
 * visibility threshold lets the animation settle once the bounds come within that threshold.
 */
private val DefaultSpring = spring<Rect>(
    stiffness = Spring.StiffnessMediumLow,
    visibilityThreshold = Rect.VisibilityThreshold
)

/**
 * Returns the avatar image URL for a [GameCardPlayer].
 *
 * Deleted and suspended users, random opponents and AI players get bundled placeholder assets.
 */
fun avatarUrl(playerAvatar: GameCardPlayer): String? = when (playerAvatar) {
    is UserPlayer -> when {
        // Deleted is checked before suspended, so a user who is both gets the deleted image.
        playerAvatar.user.isDeleted -> "file:///android_asset/avatars/avatardeleted.png"
        playerAvatar.user.isSuspended() -> "file:///android_asset/avatars/avatarfrozen.png"
        else -> playerAvatar.user.avatarURL
    }
    is NPCPlayer -> playerAvatar.npc.avatarURL
    is RandomPlayer -> "file:///android_asset/avatars/avatarrandom.png"
    is AIPlayer -> "file:///android_asset/avatars/bot.webp"
    else -> null
}

/**
 * A null animatedVisibilityScope turns off shared-element animation, and a null player gives no
 * image URL and no border color unless the attributes supply one.
 */
@Composable
internal fun SharedTransitionScope.PlayerAvatar(
    sharedElementKey: Any,
    player: GameCardPlayer?,
    playerAvatarAttributes: PlayerAvatarAttributes?,
    sharedElementTransitionSpec: SharedElementTransitionSpec?,
    animatedVisibilityScope: AnimatedVisibilityScope?
) {
    // Explicit attribute color wins, then the player's color value; with both attributes and
    // player null the border is Color.Unspecified.
    val borderColor =
        playerAvatarAttributes?.color ?: player?.let { Color(it.color) } ?: Color.Unspecified

    // Border color changes from new attributes or a new player fade to the new color rather than
    // jumping.
    val avatarColor by animateColorAsState(
        targetValue = borderColor,
        label = "BorderColor"
    )

    // Only user players get a profile click and a decoration; any other variant leaves actor null.
    val actor = player as? UserPlayer
    // Computed only for a non-null player.
    val model = player?.let { avatarUrl(it) }

    // The shared-element modifier comes before fillMaxSize, and the profile click is enabled only
    // when the user player is marked as actor.
    Avatar(
        url = model,
        modifier = Modifier
            .then(
                if (animatedVisibilityScope != null) Modifier.sharedElement(
                    state = rememberSharedContentState(key = sharedElementKey),
                    animatedVisibilityScope = animatedVisibilityScope,
                    boundsTransform = remember(sharedElementTransitionSpec) {
                        // Keyed on the spec, so the transform is rebuilt only when the spec
                        // changes; the spec's bounds spring is used if present, else
                        // DefaultSpring.
                        BoundsTransform { _, _ ->
                            sharedElementTransitionSpec?.bounds ?: DefaultSpring
                        }
                    }
                ) else Modifier
            )
            .fillMaxSize()
            .showUserProfileClickable(actor?.user?.userId, actor != null && actor.isActor),
        borderWidth = 3.dp,
        borderColor = avatarColor,
        alpha = playerAvatarAttributes?.alpha ?: 1f,
        outerContent = {
            val avatarDecorationAsset = actor?.user?.avatarDecorationAsset
            val decorationUrl =
                DecorationAssetUrls.avatarDecorationUrl(avatarDecorationAsset)
            if (decorationUrl != null) {
                // Fills the avatar's bounds scaled by 1.5, so it extends past the avatar edge, and
                // uses the avatar's alpha so a faded avatar fades its decoration too.
                EloImage(
                    data = decorationUrl,
                    modifier = Modifier
                        .matchParentSize()
                        .scale(1.5f),
                    alpha = playerAvatarAttributes?.alpha ?: 1f
                )
            }
        }
    )
}
