/*
 * Forwards the flow into this collector only if the given state is Resumed, otherwise emits
 * nothing; the state is checked once at call time, not while collecting.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.android.lifecycle.EloLifecyle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

internal suspend inline fun <T> FlowCollector<T>.emitWhenResumed(
    state: EloLifecyle.State,
    flow: Flow<T>
) {
    emitAll(flow = if (state == EloLifecyle.State.Resumed) flow else emptyFlow())
}
