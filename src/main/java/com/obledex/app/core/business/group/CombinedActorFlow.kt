/*
 * A Flow<Unit> that emits once each time any source flow emits, after every source has emitted at
 * least once.
 */
package com.obledex.app.core.business.group

import kotlin.Unit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

internal class CombinedActorFlow(private val flows: Array<Flow<Any?>>) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        combineTransform<Any?, Unit>(*flows) { os -> CombineEmitter().emit(this, os) }.collect(collector)
    }
}
