package com.obledex.app.feature.groups.ui.profile.bloc

// Only a loaded profile is updated; any other state yields no update.
internal fun GroupProfileBloc.resetLinkFinishedUpdate(state: GroupProfileState): GroupProfileState? = (state as? GroupProfileState.Loaded)
    ?.let(::resetLinkFinishedState)
