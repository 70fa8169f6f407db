/*
 * Holds spacing and icon size constants, with iconSize switching between 58dp collapsed and 124dp
 * expanded.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.ui.unit.dp

object GameProfileDefaults {

    val ItemSpacing = 0.dp

    private val IconSize = 58.dp

    private val IconSizeExpanded = 124.dp

    fun iconSize(expanded: Boolean) = if (expanded) IconSizeExpanded else IconSize
}
