/*
 * Names the two horizontal directions in which a slide can move.
 */
package com.obledex.app.compose.ui.animation

enum class SlideDirection {
    RightToLeft,
    LeftToRight,
}
