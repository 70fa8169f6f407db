package com.obledex.app.game.gamecardv2.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout

@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun GameCardSceneHost(
  modifier: Modifier = Modifier,
  content: @Composable SceneScope.() -> Unit,
) {
  // SceneScope is built from this SharedTransitionScope and remembered once, so children share one
  // scope across recompositions.
  SharedTransitionScope { sharedModifier ->
    Layout(
      content = {
        val sceneScope = remember { SceneScope(this@SharedTransitionScope) }
        sceneScope.content()
      },
      modifier = modifier.then(sharedModifier),
      measurePolicy = GameCardSceneMeasurePolicy,
    )
  }
}

/**
 * One scene per kind of [state]: a new kind animates in, while updates of the same kind recompose
 * the scene in place.
 */
@Composable
fun <T : Any> GameCardSceneHost(
  state: T,
  modifier: Modifier = Modifier,
  content: @Composable SceneScope.(targetState: T, playerAvatarsScope: PlayerAvatarsScope) -> Unit,
) {
  GameCardSceneHost(modifier) {
    val sceneScope = this
    val playerAvatarsScope = remember(sceneScope) { PlayerAvatarsScope(sceneScope) }
    AnimatedContent(state, contentKey = { it::class }, label = "GameCardScene") { targetState ->
      sceneScope.animatedContentScope = this
      sceneScope.content(targetState, playerAvatarsScope)
    }
  }
}

private const val debugSharedElement = false
