/*
 * Adapts a flow of entity lists into a flow of single entities, yielding at most one entity per
 * upstream list.
 */
package com.obledex.app.core.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class EarliestEvictionFlow(
  private val upstream: Flow<List<TheEntity>>
) : Flow<TheEntity> {
  /**
   * Each collect call collects upstream again with a fresh wrapper around this collector.
   */
  override suspend fun collect(collector: FlowCollector<TheEntity>) {
    upstream.collect(EarliestEvictionCollector(collector))
  }
}
