/*
 * Controller for layouts bound through one data-binding variable. It inflates the layout detached
 * from any parent and wires the lifecycle owner into the binding and into a root view that accepts
 * one. It writes each new view model into variableId and flushes bindings at once. onDestroyed
 * writes null into the variable and flushes again before tearing down the root view.
 */
package com.obledex.app.core.android.mvvm

import android.content.Context
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.lifecycle.LifecycleOwnerAware
import com.obledex.app.core.android.widget.BlocView
import com.obledex.app.core.utils.tryDispose

class GenericViewController<T : ViewDataBinding, VM>(
    layoutInflater: LayoutInflater,
    context: Context,
    val layoutId: Int,
    val variableId: Int,
    lifecycleOwner: LifecycleOwner,
) : ViewDataBindingController<T, VM>(context) {

    /**
     * A null parent with attachToParent false leaves attaching the root to the caller.
     */
    override val binding: T = DataBindingUtil.inflate<T>(
        layoutInflater,
        layoutId,
        null,
        false
    )

    init {
        binding.lifecycleOwner = lifecycleOwner
        (binding.root as? LifecycleOwnerAware)?.lifecycleOwner = lifecycleOwner
    }

    override var viewModel: VM? = null
        set(value) {
            if (field == value) return
            field = value

            binding.setVariable(variableId, value)
            binding.executePendingBindings()
        }

    override fun onDestroyed() {
        binding.setVariable(variableId, null)
        binding.executePendingBindings()
        binding.root.tryDispose()
        (binding.root as? BlocView<*, *>)?.onDestroyed()
    }
}
