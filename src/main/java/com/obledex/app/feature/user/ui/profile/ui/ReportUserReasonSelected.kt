/*
 * Callback that takes a ReportUserReason and forwards it, wrapped in a ReportUser event, to
 * onEvent, dismissing nothing and changing no state.
 */
package com.obledex.app.feature.user.ui.profile.ui

import com.obledex.app.core.domain.models.ReportUserReason
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent

private class ReportUserReasonSelected(
    private val onEvent: (UserProfileEvent) -> Unit,
) : (ReportUserReason) -> Unit {
    override fun invoke(reason: ReportUserReason) {
        onEvent(UserProfileEvent.ReportUser(reason))
    }
}
