/*
 * Connects a root view to a bloc without data binding. The constructor hands the lifecycle owner
 * to the view if the view accepts one, and setting viewModel passes a bloc to the view if it is a
 * BlocView.
 */
package com.obledex.app.core.android.mvvm

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.lifecycle.LifecycleOwnerAware
import com.obledex.app.core.android.widget.BlocView
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.BlocViewModel

class BlocViewController<S, E>(
    val rootView: View,
    lifecycleOwner: LifecycleOwner
) : ViewController {

    init {
        (rootView as? LifecycleOwnerAware)?.lifecycleOwner = lifecycleOwner
    }

    var viewModel: Any? = null
        set(value) {
            if (field == value) return
            field = value
            // A BlocViewModel supplies its bloc, a Bloc is used as is, and anything else clears
            // the view's bloc.
            @Suppress("UNCHECKED_CAST")
            (rootView as? BlocView<Any, Any>)?.bloc =
                when (value) {
                    is BlocViewModel<*, *> -> value.bloc
                    is Bloc<*, *> -> value
                    else -> null
                } as Bloc<Any, Any>?
        }

    fun onDestroyed() {
        viewModel = null
        (rootView as? BlocView<*, *>)?.onDestroyed()
    }
}
