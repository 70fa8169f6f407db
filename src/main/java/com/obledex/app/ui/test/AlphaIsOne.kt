/*
 * Predicate that reports true only when the observed alpha state is exactly 1f.
 */
package com.obledex.app.ui.test

import androidx.compose.runtime.State

class AlphaIsOne(private val alpha: State<Float>) : () -> Boolean {
    override fun invoke(): Boolean {
        return alpha.value == 1f
    }
}
