/*
 * Feeds each session event from the collected flow into the group manager, and refreshes all
 * groups when handling an event throws.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.session.api.Event
import kotlinx.coroutines.flow.FlowCollector

internal class GroupEventCollector(private val manager: DefaultGroupManager) : FlowCollector<Event> {
    override suspend fun emit(value: Event) {
        // A failure in handleEvent is logged rather than rethrown.
        try {
            manager.handleEvent(value)
        } catch (error: Throwable) {
            // Resync all groups when an event could not be applied
            manager.logger.error(error) { "unable to handle event $value" }
            manager.updateGroups()
        }
    }
}
