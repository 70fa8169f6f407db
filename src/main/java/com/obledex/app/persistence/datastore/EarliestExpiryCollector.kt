package com.obledex.app.persistence.datastore

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Tracks the minimum `expiresAt` seen so far and emits it only when an
 * entity arrives that expires earlier than the current minimum.
 */
internal class EarliestExpiryCollector(
    private val downstream: FlowCollector<Long>,
    private val timeout: Ref.LongRef, // current minimum, shared with the caller
) : FlowCollector<TheEntity> {
    override suspend fun emit(value: TheEntity) {
        val newMin = minOf(timeout.element, value.expiresAt)
        // Strict comparison: an equal or later expiry emits nothing. With minimum 500, an entity
        // at 300 emits 300.
        if (newMin < timeout.element) {
            timeout.element = newMin
            downstream.emit(newMin)
        }
    }
}
