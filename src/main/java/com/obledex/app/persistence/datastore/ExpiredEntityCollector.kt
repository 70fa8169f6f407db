package com.obledex.app.persistence.datastore

import kotlinx.coroutines.flow.FlowCollector

/**
 * Converts each upstream list of entities into the entity with the smallest
 * expiresAt. Nothing is emitted for an empty list.
 */
internal class ExpiredEntityCollector(
    private val downstream: FlowCollector<TheEntity>,
) : FlowCollector<List<TheEntity>> {
    override suspend fun emit(value: List<TheEntity>) {
        // On equal expiresAt values, minByOrNull keeps the first such entity in list order.
        val mostUrgent = value.minByOrNull { entity -> entity.expiresAt }
        if (mostUrgent != null) downstream.emit(mostUrgent)
    }
}
