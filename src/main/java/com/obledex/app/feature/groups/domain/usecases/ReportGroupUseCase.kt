/*
 * Reports a group by sending a ReportGroup command through the session with the group's id, type
 * and reason constant name, and turns an error reply into an exception.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.RemoteGroupApi
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.ErrorEventException
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.session.api.events.ErrorData
import com.obledex.app.feature.groups.domain.models.ReportGroupReason

/**
 * Report a group with the given reason.
 */
class ReportGroupUseCase(
    private val sessionManager: SessionManager,
) {

    suspend operator fun invoke(groupKey: Group.Key, reason: ReportGroupReason) {
        val command = Command(
            enum = RemoteGroupApi.Command.ReportGroup,
            data = RemoteGroupApi.ReportGroupData(
                groupId = groupKey.id,
                type = groupKey.type,
                reason = reason.name,
            )
        )
        // The reply payload is taken as Any so that its runtime type decides the outcome below.
        val event = sessionManager(command, false, Any::class)
        val typedEvent = TypedEvent(event, event.data as Any)
        val data1 = typedEvent.data
        // Only an ErrorData payload raises ErrorEventException; any other reply counts as success
        // and nothing is returned.
        if (data1 is ErrorData) {
            throw ErrorEventException(typedEvent.event, data1)
        }
    }
}
