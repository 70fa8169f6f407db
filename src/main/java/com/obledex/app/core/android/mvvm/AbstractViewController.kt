/*
 * Base for controllers whose subclasses bind a view model by hand in onBind. Each change of view
 * model reruns onBind and flushes pending bindings at once. onDestroyed clears the model, which
 * triggers onBind(null), then tears down the root view.
 */
package com.obledex.app.core.android.mvvm

import android.content.Context
import androidx.databinding.ViewDataBinding
import com.obledex.app.core.android.widget.BlocView
import com.obledex.app.core.utils.tryDispose

abstract class AbstractViewController<T : ViewDataBinding, VM>(
    context: Context,
) : ViewDataBindingController<T, VM>(context) {

    override var viewModel: VM? = null
        set(value) {
            if (field == value) return
            field = value

            onBind(value)
            binding.executePendingBindings()
        }

    override fun onDestroyed() {
        viewModel = null
        binding.root.tryDispose()
        (binding.root as? BlocView<*, *>)?.onDestroyed()
    }

    protected abstract fun onBind(viewModel: VM?)
}
