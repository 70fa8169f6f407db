package com.obledex.app.core.android.coil

import android.graphics.drawable.Drawable
import android.view.View

import coil.target.ViewTarget

/**
 * Every load state (placeholder, error, success, clear) goes to the view's background rather than
 * to any image content.
 */
class ViewBackgroundTarget(
    override val view: View
) : ViewTarget<View> {

    override fun onError(error: Drawable?) {
        view.background = error
    }

    override fun onStart(placeholder: Drawable?) {
        view.background = placeholder
    }

    override fun onSuccess(result: Drawable) {
        view.background = result
    }

    /**
     * Call this before the bitmap may be reused, so the view stops drawing it.
     */
    fun onClear() {
        view.background = null
    }
}
