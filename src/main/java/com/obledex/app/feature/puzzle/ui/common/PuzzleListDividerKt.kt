/*
 * Wraps the shared ListDivider so puzzle screens draw it in a league color pair. The pair's
 * background becomes a solid brush, and the text color passes straight through.
 */
@file:JvmName("PuzzleListDividerKt")

package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import com.obledex.app.compose.ui.ListDivider

@Composable
fun PuzzleListDivider(
    colors: PuzzleLeagueColors.Colors,
    modifier: Modifier = Modifier,
    text: String? = null,
    content: (@Composable BoxScope.() -> Unit)? = null
) = ListDivider(
    modifier = modifier,
    text = text,
    background = SolidColor(colors.background),
    textColor = colors.textColor,
    content = content
)
