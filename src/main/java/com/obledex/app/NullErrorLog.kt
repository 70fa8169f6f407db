/*
 * Implements ErrorLog as a no-op: logs is always an empty list, events completes at once without
 * emitting, and log discards every call.
 */
package com.obledex.app

import com.obledex.app.core.application.ErrorLog
import com.obledex.app.core.application.ErrorLogData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

class NullErrorLog : ErrorLog {
    override val logs: List<ErrorLogData>
        get() = emptyList()

    override val events: Flow<ErrorLogData>
        get() = emptyFlow()

    override fun log(
        tag: String,
        throwable: Throwable?,
        message: String,
    ) = Unit
}
