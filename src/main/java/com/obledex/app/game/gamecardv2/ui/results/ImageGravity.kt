/*
 * Integer codes naming where an image sits inside its container.
 */
package com.obledex.app.game.gamecardv2.ui.results

object ImageGravity {
    const val GRAVITY_START = 0
    const val GRAVITY_TOP = 1
    const val GRAVITY_END = 2
    const val GRAVITY_BOTTOM = 3
    const val GRAVITY_CENTER = 4
}
