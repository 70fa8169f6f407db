package com.obledex.app.core.datastore

import kotlinx.coroutines.flow.FlowCollector

private class EarliestEvictionCollector(
  private val collector: FlowCollector<TheEntity>
) : FlowCollector<List<TheEntity>> {
  // Forwards the entity that expires first; empty lists emit nothing.
  override suspend fun emit(value: List<TheEntity>) {
    // If several entities share the same earliest expiresAt, minByOrNull picks the first of them.
    value.minByOrNull { it.expiresAt }?.let {
      collector.emit(it)
    }
  }
}
