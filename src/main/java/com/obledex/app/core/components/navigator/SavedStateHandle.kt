/*
 * Keeps a string-keyed map inside a state flow and exposes it as a Flow, so collectors get the
 * current map and then each replacement.
 */
package com.obledex.app.core.components.navigator

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

class SavedStateHandle : Flow<Map<String, Any>> {

    private val map = MutableStateFlow<Map<String, Any>>(emptyMap())

    override suspend fun collect(collector: FlowCollector<Map<String, Any>>) = map.collect(collector)

    fun put(key: String, value: Any) {
        // Each change builds a new map instead of mutating, so the flow sees a new value; putting
        // an existing key overwrites it.
        map.value = map.value.plus(key to value)
    }

    fun remove(key: String) {
        map.value = map.value.minus(key)
    }

    fun clear() {
        map.value = emptyMap()
    }
}
