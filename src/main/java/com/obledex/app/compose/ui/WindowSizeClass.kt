/*
 * Pairs the app's width and height size classes for one window.
 */
package com.obledex.app.compose.ui

data class WindowSizeClass(
    val widthSizeClass: WindowWidthSizeClass,
    val heightSizeClass: WindowHeightSizeClass
)
