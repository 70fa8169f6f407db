/*
 * Defines a reusable icon lambda with a BoxScope receiver, so it can only be invoked inside a Box
 * content block; it draws the highscores drawable at a fixed 18 dp, tinted with the theme's
 * content color.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.R

internal val gameOfTheWeekIcon: @Composable BoxScope.() -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.icon_highscores),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = EloTheme.colors.contentColor,
    )
}
