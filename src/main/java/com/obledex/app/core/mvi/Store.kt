/*
 * A store exposes its current state as a StateFlow and accepts actions through dispatch.
 */
package com.obledex.app.core.mvi

import kotlinx.coroutines.flow.StateFlow

interface Store<S : Any, in A : Any> {

    val state: StateFlow<S>

    fun dispatch(action: A)
}
