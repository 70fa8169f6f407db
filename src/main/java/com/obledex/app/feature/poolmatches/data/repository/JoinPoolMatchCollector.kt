/*
 * Forwards to the wrapped collector only values whose Command name equals "JoinPoolMatch"; every
 * value is cast to Command, so non-Command values throw.
 */
package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.core.session.api.Command
import kotlinx.coroutines.flow.FlowCollector

class JoinPoolMatchCollector<T>(private val collector: FlowCollector<T>): FlowCollector<T> {

    override suspend fun emit(value: T) {
        if ((value as Command).name == "JoinPoolMatch") {
            collector.emit(value)
        }
    }
}
