/*
 * Binds a Bloc to an Android lifecycle and passes each emitted state to onState and then to the
 * watcher. Assigning bloc, directly or as a delegated property, stops the previous collection. It
 * then either clears the watcher or collects the new bloc while the lifecycle is resumed.
 */
package com.obledex.app.core.android.bloc

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.coroutines.JobDisposable
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.utils.CompositeDisposable
import org.koin.core.component.KoinComponent
import kotlin.reflect.KProperty

@Suppress("MemberVisibilityCanBePrivate")
class BlocDelegate<S : Any, E : Any>(
    val watcher: ModelWatcher<S>,
    private val lifecycleProvider: () -> Lifecycle?,
    internal val onState: suspend (S) -> Unit = {},
    private val onSetValue: (Bloc<S, E>) -> Unit = {},
    private val onClear: (Bloc<S, E>?) -> Unit = {}
) : KoinComponent {
    private val disposable = CompositeDisposable()

    var bloc: Bloc<S, E>? = null
        set(value) {
            // Setting the same instance again does nothing, so collection is not restarted.
            if (field !== value) {
                val oldValue = field
                field = value
                // Cancels the old bloc's collection before any new one starts, so at most one bloc
                // feeds the watcher.
                disposable.clear()

                if (value === null) {
                    watcher.clear()
                    onClear(oldValue)
                } else {
                    onSetValue(value)
                    // Throws IllegalArgumentException if no lifecycle is available when a non-null
                    // bloc is set.
                    val lifecycle = requireNotNull(lifecycleProvider()) { "no lifecycle provided" }
                    disposable += JobDisposable(lifecycle.coroutineScope.launchWhenResumed {
                        value.collect { state ->
                            onState(state)
                            watcher(state)
                        }
                    })
                }
            }
        }

    // The delegate accessors go through bloc, so its setter logic always applies.
    operator fun getValue(thisRef: Any, property: KProperty<*>): Bloc<S, E>? = bloc
    operator fun setValue(thisRef: Any, property: KProperty<*>, value: Bloc<S, E>?) { bloc = value }
}
