/*
 * Deferred action that animates the view to GONE, giving the callback to that animation helper.
 */
package com.obledex.app.game.gamecard.view

import android.view.View
import com.obledex.app.core.android.view.animateVisibility

internal class HideOverlayViewAction(
    private val view: View,
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        view.animateVisibility(View.GONE) { callback() }
    }
}
