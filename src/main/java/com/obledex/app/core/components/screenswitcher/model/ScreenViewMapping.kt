package com.obledex.app.core.components.screenswitcher.model

import androidx.databinding.ViewDataBinding
import androidx.transition.Transition

import com.obledex.app.core.android.mvvm.ViewMapping

/**
 * A [ViewMapping] that can define transition in which the old view is switched with a new one.
 */
interface ScreenViewMapping : ViewMapping {
    /**
     * Returns the transition to be applied when switching from one view to another or `null` if no transition should be used.
     */
    fun transition(
        from: ViewDataBinding?,
        to: ViewDataBinding
    ): Transition? = null
}
