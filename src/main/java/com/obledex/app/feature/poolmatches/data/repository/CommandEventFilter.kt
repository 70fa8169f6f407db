/*
 * Wraps an event flow so that collectors see only the events whose commandReference equals the
 * given command's commandId.
 */
package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter

internal class CommandEventFilter(
    private val flow: Flow<Event>,
    private val command: Command
) : Flow<Event> by flow.filter(
    predicate = { event -> event.commandReference == command.commandId }
)
