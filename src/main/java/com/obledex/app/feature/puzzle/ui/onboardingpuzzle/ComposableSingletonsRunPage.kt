/*
 * Keeps one shared composable lambda that draws an 18 dp chat-lines icon within a box scope.
 */
package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.ui.assets.R

object ComposableSingletonsRunPage {
    /**
     * A null content description marks the icon as decorative, so accessibility services announce
     * nothing for it.
     */
    internal val `lambda-1942736837`:
            (@Composable BoxScope.() -> Unit) = {
        Icon(
            painter = painterResource(id = R.drawable.icon_chat_lines),
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }
}
