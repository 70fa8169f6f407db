/*
 * Maps a flow of lifecycle states to a Boolean flow that is true while Resumed.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.android.lifecycle.EloLifecycle

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ResumedStateMapFlow(private val source: Flow<EloLifecycle.State>) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    // Each collect starts a new collection of the source, with the downstream collector wrapped in
    // ResumedStateMapCollector.
    source.collect(ResumedStateMapCollector(collector))
  }
}
