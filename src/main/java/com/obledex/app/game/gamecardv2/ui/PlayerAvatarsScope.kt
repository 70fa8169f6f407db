/*
 * Draws player avatars as shared elements, using the shared transition and animated content scopes
 * held by the given SceneScope. Both Avatar overloads build PlayerAvatarAttributes from color and
 * alpha and call PlayerAvatar with the index as the shared element key. The first passes a player
 * and the second passes null. sceneScope.animatedContentScope must be set before either overload
 * is composed.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer

class PlayerAvatarsScope(val sceneScope: SceneScope) {
    @OptIn(ExperimentalSharedTransitionApi::class)
    @Composable
    fun Avatar(
        player: GameCardPlayer,
        index: Int = player.index,
        color: Color? = null,
        alpha: Float = 1f,
        transitionSpec: SharedElementTransitionSpec? = null
    ) {
        val sharedTransitionScope = sceneScope.sharedTransitionScope
        val attributes = PlayerAvatarAttributes(color, alpha)
        // The non-null assertion throws if the scene's animatedContentScope has not yet been
        // assigned.
        val animatedContentScope = sceneScope.animatedContentScope!!

        // PlayerAvatar runs with the shared transition scope as its receiver.
        with(sharedTransitionScope) {
            PlayerAvatar(
                sharedElementKey = index,
                player = player,
                playerAvatarAttributes = attributes,
                sharedElementTransitionSpec = transitionSpec,
                animatedVisibilityScope = animatedContentScope
            )
        }
    }

    /**
     * This overload has no player, but it keys on the index, so it pairs with any avatar drawn
     * under the same index.
     */
    @OptIn(ExperimentalSharedTransitionApi::class)
    @Composable
    fun Avatar(
        index: Int,
        color: Color? = null,
        alpha: Float = 1f,
        transitionSpec: SharedElementTransitionSpec? = null
    ) {
        val sharedTransitionScope = sceneScope.sharedTransitionScope
        val attributes = PlayerAvatarAttributes(color, alpha)
        val animatedContentScope = sceneScope.animatedContentScope!!

        with(sharedTransitionScope) {
            PlayerAvatar(
                sharedElementKey = index,
                player = null,
                playerAvatarAttributes = attributes,
                sharedElementTransitionSpec = transitionSpec,
                animatedVisibilityScope = animatedContentScope
            )
        }
    }
}
