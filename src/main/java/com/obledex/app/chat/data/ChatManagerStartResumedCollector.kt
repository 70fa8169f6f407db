/*
 * Filters lifecycle states so that only Resumed passes downstream. Every other state is dropped
 * silently, so downstream receives nothing until a Resumed state arrives.
 */
package com.obledex.app.chat.data

import com.obledex.app.core.android.lifecycle.EloLifecycle
import kotlinx.coroutines.flow.FlowCollector

internal class ChatManagerStartResumedCollector(
    private val downstream: FlowCollector<EloLifecycle.State>,
) : FlowCollector<EloLifecycle.State> {

    override suspend fun emit(value: EloLifecycle.State) {
        if (value == EloLifecycle.State.Resumed) {
            downstream.emit(value)
        }
    }
}
