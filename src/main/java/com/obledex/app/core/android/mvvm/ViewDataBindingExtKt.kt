/*
 * Extensions that keep a controller in the binding root's tag under a fixed id and lazily fetch
 * the binding already attached to a view.
 */
@file:JvmName("ViewDataBindingExtKt")

package com.obledex.app.core.android.mvvm

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.obledex.app.ui.foundation.R

var ViewDataBinding.controller: ViewDataBindingController<*, *>?
    get() = root.getTag(R.id.view_controller) as? ViewDataBindingController<*, *>?
    set(value) {
        root.setTag(R.id.view_controller, value)
    }

fun <T : ViewDataBinding> View.lazyBinding(initializer: ((T) -> Unit)? = null): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    // Throws IllegalArgumentException on first access if no binding is attached; the lazy is
    // unsynchronized, so use it from one thread.
    requireNotNull(DataBindingUtil.getBinding<T>(this)).apply {
        initializer?.invoke(this)
    }
}
