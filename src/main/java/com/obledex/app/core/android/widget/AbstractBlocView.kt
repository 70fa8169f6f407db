package com.obledex.app.core.android.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.lifecycle.LifecycleOwnerAware
import com.obledex.app.core.android.view.Spacings
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.coroutines.JobDisposable
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.utils.CompositeDisposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Base [ConstraintLayout] that drives its UI from a [Bloc] state machine.
 *
 * Subclasses provide the [ModelWatcher] that reacts to state changes. While a [bloc] is set, the
 * view collects the bloc's states on the host [lifecycle]/[lifecycleOwner] resume scope and
 * forwards each one to [watcher].
 */
abstract class AbstractBlocView<S : Any, E : Any> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
)
    : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent, BlocView<S, E>,
    LifecycleOwnerAware {

    /** Scope disposable that cancels the state-collection job when the bloc is replaced or cleared. */
    protected val disposable = CompositeDisposable()

    /**
     * Resolved lazily from Koin on first access, not during construction.
     */
    protected val colorScheme: ColorScheme by inject()
    protected val imageLoader: EloImageLoader by inject()
    protected val spacings: Spacings by inject()

    override var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            // Reassigning the same owner is a no-op, so the hook fires only on an actual change.
            if (field === value) return
            field = value
            onLifecycleOwnerAttached(value)
        }

    var lifecycle: Lifecycle? = null

    val currentState: S?
        get() = bloc?.currentState

    /** Receives each state collected from the [bloc]. */
    protected abstract val watcher: ModelWatcher<S>

    /**
     * Invoked when a lifecycle owner is attached or detached from the view.
     *
     * Override to perform additional setup or cleanup that depends on the owner.
     */
    open fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner?) {
    }

    /**
     * The [Bloc] driving this view's UI.
     *
     * Setting a new instance re-subscribes the watcher on the resume scope of the host lifecycle
     * ([lifecycle] or the [LifecycleOwner]'s). Setting `null` stops observation and calls
     * [ModelWatcher.clear] and [onClear].
     */
    override var bloc: Bloc<S, E>? = null
        set(value) {
            // Reassigning the same bloc keeps the running collection instead of restarting it.
            if (field === value) return
            field = value
            // Cancels the previous bloc's collection first, so two blocs never feed the watcher at
            // once.
            disposable.clear()
            if (value != null) {
                // The explicit lifecycle wins over the owner's. It is read only here, so setting
                // either one later does not resubscribe.
                val lifecycle = lifecycle ?: lifecycleOwner?.lifecycle
                ?: throw IllegalArgumentException("no lifecycle for view ${javaClass.simpleName} and bloc ${value.javaClass.simpleName}")
                onBloc(value)
                // Collection pauses while the lifecycle is below RESUMED and ends when the
                // lifecycle is destroyed.
                disposable += JobDisposable(lifecycle.coroutineScope.launchWhenResumed {
                    value.collect { watcher(it) }
                })
            }
            // The watcher is cleared only when the bloc is removed, not when it is replaced.
            if (value == null) {
                watcher.clear()
                onClear()
            }
        }

    /** Called when a new [bloc] is attached, before its states are collected. */
    open fun onBloc(bloc: Bloc<S, E>) {
    }

    /** Called when the [bloc] is cleared (set to `null`), after observation has stopped. */
    open fun onClear() {
    }
}
