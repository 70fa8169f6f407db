package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.bloc.Bloc

// Queues a state update that only applies the callback while the profile is loaded.
inline fun Bloc<UserProfileState, UserProfileEvent>.updateStateOf(
    noinline callback: suspend (UserProfileState.Loaded) -> UserProfileState?,
) {
    val updateEvent = mapUpdateStateEvent { state ->
        (state as? UserProfileState.Loaded)?.let { loaded -> callback(loaded) }
    }
    // Throws IllegalArgumentException when this bloc defines no update event, rather than dropping
    // the update.
    requireNotNull(updateEvent) { "no update state event defined" }
    add(updateEvent)
}
