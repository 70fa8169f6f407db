/*
 * Base for controllers that own a data binding and a view model; rootView defaults to the binding
 * root, and onDestroyed does nothing unless overridden.
 */
package com.obledex.app.core.android.mvvm

import android.content.Context
import android.view.View
import androidx.databinding.ViewDataBinding

abstract class ViewDataBindingController<T : ViewDataBinding, VM>(
    val context: Context
) : ViewController {

    open val rootView: View
        get() = binding.root

    abstract val binding: T

    abstract var viewModel: VM?

    open fun onDestroyed() {
    }
}
