/*
 * Base controller that owns a CompositeDisposable for subscriptions made while binding. A new view
 * model clears the previous subscriptions before onBind runs. onDestroyed clears the model, tears
 * down the root view and disposes the container, after which isDisposed reports true.
 */
package com.obledex.app.core.android.mvvm

import android.content.Context
import androidx.databinding.ViewDataBinding
import com.obledex.app.core.android.widget.BlocView
import com.obledex.app.core.utils.CompositeDisposable
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.tryDispose

abstract class DisposableViewController<T : ViewDataBinding, VM>(
    context: Context,
) : ViewDataBindingController<T, VM>(context), Disposable {

    val disposable = CompositeDisposable()

    override var viewModel: VM? = null
        set(value) {
            if (field == value) return
            // Cleared before onBind so the old model's subscriptions stop before new ones are
            // added.
            disposable.clear()
            field = value

            onBind(value)
        }

    override fun onDestroyed() {
        viewModel = null
        binding.root.tryDispose()
        (binding.root as? BlocView<*, *>)?.onDestroyed()
        dispose()
    }


    override val isDisposed: Boolean get() = disposable.isDisposed

    override fun dispose() {
        disposable.dispose()
    }

    protected abstract fun onBind(viewModel: VM?)
}
