/*
 * Declares a composable SceneHost taking a modifier and content run with SceneScope as receiver.
 */
package com.obledex.app.ui.test

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obledex.app.game.gamecardv2.ui.SceneScope

@Composable
fun SceneHost(modifier: Modifier = Modifier, content: @Composable SceneScope.() -> Unit) {
    TODO()
}
