/*
 * Produces a data-binding controller for a layout id from the inflater, context and lifecycle
 * owner. The result is nullable, so callers must handle a missing controller.
 */
package com.obledex.app.core.android.mvvm

import android.content.Context
import android.view.LayoutInflater
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner

interface ViewControllerMapping {
    fun controller(
        layoutId: Int,
        layoutInflater: LayoutInflater,
        context: Context,
        lifecycleOwner: LifecycleOwner
    ): ViewDataBindingController<ViewDataBinding, Any>?
}
