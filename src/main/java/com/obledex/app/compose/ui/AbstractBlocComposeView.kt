/*
 * A Compose-backed Android view bound to a Bloc. Assigning a bloc stores it in Compose state, so
 * the view recomposes. Content then collects the bloc's state flow and passes each value to the
 * subclass's Content(state). Notifications collects the bloc's notification stream and hands the
 * latest one to Notification until it is cleared. Nothing renders while the bloc is null, and
 * onEvent sends events back to whatever bloc is current.
 */
package com.obledex.app.compose.ui

import android.content.Context
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.AbstractComposeView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import com.obledex.app.core.android.lifecycle.LifecycleOwnerAware
import com.obledex.app.core.android.widget.BlocView
import com.obledex.app.core.bloc.Bloc
import org.koin.core.component.KoinComponent

abstract class AbstractBlocComposeView<S : Any, E : Any> constructor(context: Context) : AbstractComposeView(context),
    BlocView<S, E>, LifecycleOwnerAware, KoinComponent {

    override var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            // Registers the owner on the view tree, where Compose and other lifecycle-aware
            // lookups from this view find it.
            setViewTreeLifecycleOwner(lifecycleOwner)
        }

    private val _bloc: MutableState<Bloc<S, E>?> = mutableStateOf(null)
    override var bloc: Bloc<S, E>?
        get() {
            return _bloc.value
        }
        set(value) {
            _bloc.value = value
            // The hook runs only for non-null assignments, so clearing the bloc triggers nothing.
            if (value != null) onBloc(value)
        }

    init {
        id = View.generateViewId()
    }

    @Composable
    override fun Content() {
        bloc?.let { bloc ->
            val state = bloc.collectAsState(bloc.currentState)
            Content(state.value)
            Notifications(bloc)
        }
    }

    @Composable
    abstract fun Content(state: S)

    @Composable
    private fun Notifications(bloc: Bloc<S, E>) {
        val notification = remember { mutableStateOf<E?>(null) }

        // Keyed on the bloc, so assigning a different bloc cancels the old collector and starts a
        // new one; only the latest notification is held, replacing any not yet cleared.
        LaunchedEffect(bloc) {
            bloc.notifications.collect {
                notification.value = it
            }
        }

        notification.value?.let {
            Notification(notification = it) {
                notification.value = null
            }
        }
    }

    // By default a notification is dismissed right away; subclasses may show it first.
    @Composable
    open fun Notification(notification: E, onCleared: () -> Unit) {
        onCleared()
    }

    open fun onBloc(bloc: Bloc<S, E>) {}

    val onEvent: (E) -> Unit = {
        bloc?.add(it)
    }
}
