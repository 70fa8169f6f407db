/*
 * Holds one composable lambda with a BoxScope receiver, so it can be passed as box-scoped content,
 * that draws an 18dp close icon.
 */
package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.ui.assets.R

import com.obledex.app.compose.ui.EloTheme

/** Close icon shown inside the puzzle match header's icon button. */
object ComposableSingletonsPuzzleMatchHeaderKt {
    /**
     * The tint is read from EloTheme.colors.contentColor at composition, so the icon follows the
     * active theme's colors.
     */
    internal var lambda_1: @Composable BoxScope.() -> Unit = {
        Icon(painter = painterResource(id = R.drawable.icon_close),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = EloTheme.colors.contentColor)
    }
}
