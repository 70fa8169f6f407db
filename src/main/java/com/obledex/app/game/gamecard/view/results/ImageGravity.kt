/*
 * Integer codes for five image gravities: start, top, end, bottom and center.
 */
package com.obledex.app.game.gamecard.view.results

object ImageGravity {

    const val GRAVITY_START = 0
    const val GRAVITY_TOP = 1
    const val GRAVITY_END = 2
    const val GRAVITY_BOTTOM = 3
    const val GRAVITY_CENTER = 4
}
