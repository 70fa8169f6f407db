/*
 * Takes a ReportUserReason and forwards it, wrapped in a SuspendUser event, to onEvent, so
 * suspension reuses the report reason type.
 */
package com.obledex.app.feature.user.ui.profile.ui

import com.obledex.app.core.domain.models.ReportUserReason
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent

private class SuspendUserReasonSelected(
    private val onEvent: (UserProfileEvent) -> Unit,
) : (ReportUserReason) -> Unit {
    override fun invoke(reason: ReportUserReason) {
        onEvent(UserProfileEvent.SuspendUser(reason))
    }
}
