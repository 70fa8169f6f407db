package com.obledex.app.core.android.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.lifecycle.LifecycleOwnerAware
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.utils.CompositeDisposable
import com.obledex.app.core.utils.subscribeAt
import kotlin.LazyThreadSafetyMode
import org.koin.core.component.KoinComponent

/**
 * Base [ConstraintLayout] that binds a layout through `DataBindingUtil` and observes a
 * [BlocViewModel] state machine.
 *
 * Subclasses provide the [ModelWatcher] that reacts to state changes. After the view-model is
 * attached through [viewModel], its bloc is collected on the binding's lifecycle owner via
 * `subscribeAt`. The binding's `lifecycleOwner` stays in sync with the view's.
 */
abstract class AbstractBlocViewModelView<S : Any, E : Any, VM : BlocViewModel<S, E>, B : ViewDataBinding> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
)
    : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent, LifecycleOwnerAware {

    /**
     * Built on first access and not synchronized, so use it from the main thread only. The layout
     * must already be bound through DataBindingUtil, or this throws. onInitBinding runs exactly
     * once, here.
     */
    val binding: B by lazy(LazyThreadSafetyMode.NONE) {
        val binder = requireNotNull(DataBindingUtil.getBinding<B>(this))
        onInitBinding(binder)
        binder
    }

    /** Scope disposable that cancels the state-collection job when the view-model is replaced or cleared. */
    protected val disposable = CompositeDisposable()

    /** Handles each observed view-model state. */
    protected abstract val watcher: ModelWatcher<S>

    /**
     * Stored on the binding, so reading or writing it forces the binding to initialize.
     */
    override var lifecycleOwner: LifecycleOwner?
        get() = binding.lifecycleOwner
        set(value) {
            binding.lifecycleOwner = value
            // There is no same-value check, so this hook runs on every assignment.
            onLifecycleOwnerAttached(value)
        }

    /**
     * The [BlocViewModel] driving this view's UI.
     *
     * Setting a new instance initializes the binding and re-subscribes the watcher via
     * `subscribeAt` on the binding's `lifecycleOwner`. Setting `null` stops observation and
     * calls [ModelWatcher.clear] and [onModelCleared].
     */
    var viewModel: VM? = null
        set(value) {
            // Reassigning the same model keeps the existing subscription.
            if (field === value) return
            field = value
            // Cancels the previous model's subscription, so only the current model reaches the
            // watcher.
            disposable.clear()
            if (value != null) {
                // Ensures the binding is initialized before the model is handed over
                binding
                onNewModel(value)
                // Read after onNewModel, so that hook may still set the owner. It is not re-read
                // if the owner changes later.
                val lifecycleOwner = binding.lifecycleOwner
                    ?: throw IllegalStateException("no lifecycle owner for view ${javaClass.simpleName} and viewmodel ${value.javaClass.simpleName}")
                disposable += value.bloc.subscribeAt(lifecycleOwner) { watcher(it) }
            }
            // The watcher is cleared only when the model is removed, not when it is replaced.
            if (value == null) {
                watcher.clear()
                onModelCleared()
            }
        }

    /**
     * Invoked when a lifecycle owner is attached or detached from the view.
     *
     * Override to perform additional setup or cleanup that depends on the owner.
     */
    open fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner?) {
    }

    /** Called once with the inflated [binding] before it is used. */
    open fun onInitBinding(binding: B) {
    }

    /** Called when a new [model] is bound, before its states are collected. */
    open fun onNewModel(model: VM) {
    }

    /** Called when the [viewModel] is cleared (set to `null`), after observation has stopped. */
    open fun onModelCleared() {
    }
}
