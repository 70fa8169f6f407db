/*
 * Reports or suspends the bloc's user, logs any failure, then clears the loaded state's busy flag.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import kotlinx.coroutines.CoroutineScope

internal suspend inline fun CoroutineScope.reportUserAction(bloc: UserProfileBloc, event: UserProfileEvent) {
    runCatching {
        // runCatching is inline, so this return leaves the whole function and keeps the busy flag
        // unchanged.
        val reason = when (event) {
            is UserProfileEvent.ReportUser -> event.reason
            is UserProfileEvent.SuspendUser -> event.reason
            else -> return
        }
        bloc.reportUser(
            bloc.userId,
            reason,
            "",
            event is UserProfileEvent.SuspendUser,
        )
    }.onFailure {
        bloc.logger.error(it) { "unable to report user" }
    }

    bloc.updateStateOf<UserProfileState.Loaded> { it.copy(isBusy = null) }
}
