/*
 * Keeps one shared composable in an object field: an 18 dp chat-lines icon drawn from the assets
 * module's drawables, typed as BoxScope content so it can fill a box-style slot.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.ui.assets.R

/**
 * Chat icon shown inside the day page's icon button.
 */
object ComposableSingletonsDailyPuzzleDayPage {
    @JvmField
    val `lambda-120650264`: @Composable (BoxScope.() -> Unit) = { Icon(
        painter = painterResource(id = R.drawable.icon_chat_lines),
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    ) }
}
