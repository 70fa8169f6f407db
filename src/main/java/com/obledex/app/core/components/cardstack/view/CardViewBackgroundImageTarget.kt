/*
 * Routes image request callbacks into the card: each result becomes the background drawable's
 * delegate and the view is redrawn. Only success and error mark the card Ready; start just shows
 * the placeholder while the card stays Loading.
 */
package com.obledex.app.core.components.cardstack.view

import android.graphics.drawable.Drawable
import coil.target.ViewTarget

class CardViewBackgroundImageTarget(
    override val view: CardView,
    val background: CardViewBackgroundDrawable
) : ViewTarget<CardView> {
    
    override fun onStart(placeholder: Drawable?) {
        background.drawable = placeholder
        view.invalidate()
    }

    override fun onError(error: Drawable?) {
        background.drawable = error
        view.invalidate()
        view.cardViewState = CardViewState.Ready
    }

    override fun onSuccess(result: Drawable) {
        background.drawable = result
        view.invalidate()
        view.cardViewState = CardViewState.Ready
    }

    /**
     * Drops the delegate so the background draws nothing; unlike the callbacks above, it neither
     * invalidates the view nor changes the card state.
     */
    fun onClear() {
        background.drawable = null
    }
}
