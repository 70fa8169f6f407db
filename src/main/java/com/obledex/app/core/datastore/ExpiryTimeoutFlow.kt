/*
 * Turns entities into a stream of ever-smaller timeouts, emitting only when an entity's expiresAt
 * falls below the current timeout.
 */
package com.obledex.app.core.datastore

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ExpiryTimeoutFlow(
  private val upstream: Flow<TheEntity>,
  private val timeout: Ref.LongRef
) : Flow<Long> {
  override suspend fun collect(collector: FlowCollector<Long>) {
    upstream.collect(ExpiryTimeoutCollector(collector, timeout))
  }
}
