/*
 * Turns each upstream value into whether it is the Resumed lifecycle state.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.android.lifecycle.EloLifecycle

import kotlinx.coroutines.flow.FlowCollector

internal class ResumedStateMapCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    // The cast throws ClassCastException for any value that is not an EloLifecycle.State.
    collector.emit((value as EloLifecycle.State) == EloLifecycle.State.Resumed)
  }
}
