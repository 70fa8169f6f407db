package com.obledex.app.core.android.coil

import android.graphics.drawable.Drawable
import android.view.View

import coil.target.PoolableViewTarget

/**
 * Every load state (placeholder, error, success, clear) goes to the view's background rather than
 * to any image content.
 */
class ViewBackgroundTarget(
    override val view: View
) : PoolableViewTarget<View> {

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
     * Coil calls this before it may reuse the bitmap, so the view must stop drawing it.
     */
    override fun onClear() {
        view.background = null
    }
}
