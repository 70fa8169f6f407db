package com.obledex.app.game.gamecardv2.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LookaheadScope

@Composable
fun GameCardSceneHost(
  modifier: Modifier = Modifier,
  content: @Composable SceneScope.() -> Unit,
) {
  // SceneScope is built from this LookaheadScope and remembered once, so children share one scope
  // across recompositions.
  LookaheadScope {
    Layout(
      content = {
        val sceneScope = remember { SceneScope(this@LookaheadScope) }
        sceneScope.content()
      },
      modifier = modifier,
      measurePolicy = GameCardSceneMeasurePolicy,
    )
  }
}

private const val debugSharedElement = false
