/*
 * Base for model views that use data binding. It lazily obtains the binding, runs onInitBinding on
 * it once, and routes lifecycleOwner to that binding.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.util.AttributeSet

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner

import org.koin.core.component.KoinComponent

@Suppress("LeakingThis")
abstract class DataBindingModelView<T : Any, B : ViewDataBinding> :
    AbstractModelView<T>, KoinComponent {
    /**
     * Reuses a binding already attached to this view, or binds the view; requireNotNull throws if
     * neither works. Any access, including lifecycleOwner, triggers initialisation.
     */
    val binding: B by lazy(LazyThreadSafetyMode.NONE) {
        val binding =
            requireNotNull(DataBindingUtil.getBinding<B>(this) ?: DataBindingUtil.bind(this))
        onInitBinding(binding)
        binding
    }
    override var lifecycleOwner: LifecycleOwner?
        get() = binding.lifecycleOwner
        set(value) {
            binding.lifecycleOwner = value
        }

    open fun onInitBinding(binding: B) {}

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)
}
