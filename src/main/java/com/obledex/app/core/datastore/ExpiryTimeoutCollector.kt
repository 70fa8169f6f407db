package com.obledex.app.core.datastore

import kotlin.jvm.internal.Ref
import kotlin.math.min

import kotlinx.coroutines.flow.FlowCollector

private class ExpiryTimeoutCollector(
  private val collector: FlowCollector<Long>,
  private val timeout: Ref.LongRef
) : FlowCollector<TheEntity> {
  // Emits a new timeout only when the entity expires earlier than the current one.
  override suspend fun emit(value: TheEntity) {
    // Example: with timeout 5000, expiresAt 3000 emits 3000, and a later 4000 emits nothing.
    val updatedTimeout = min(timeout.element, value.expiresAt)
    if (updatedTimeout < timeout.element) {
      // The ref is stored before emitting, so downstream code sees the new value.
      timeout.element = updatedTimeout

      collector.emit(updatedTimeout)
    }
  }
}
