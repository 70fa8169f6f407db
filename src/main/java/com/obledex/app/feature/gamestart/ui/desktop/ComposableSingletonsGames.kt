/*
 * Holds a search icon composable with no receiver, size modifier or content description, so its
 * size comes from Icon's defaults.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.obledex.app.ui.assets.R

internal val gamesSearchIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.icon_search),
        contentDescription = null,
    )
}
