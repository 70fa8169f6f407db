/*
 * Declares a view that holds a nullable Bloc and offers an optional destruction hook.
 */
package com.obledex.app.core.android.widget

import com.obledex.app.core.bloc.Bloc

interface BlocView<S : Any, E : Any> {
    var bloc: Bloc<S, E>?

    fun onDestroyed() {}
}
