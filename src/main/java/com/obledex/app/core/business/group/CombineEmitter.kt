/*
 * Emits a bare Unit for each combined set of values and ignores the values themselves.
 */
package com.obledex.app.core.business.group

import kotlin.Unit
import kotlinx.coroutines.flow.FlowCollector

internal class CombineEmitter {
    suspend fun emit(collector: FlowCollector<Unit>, os: Array<Any?>) {
        collector.emit(Unit)
    }
}
