package com.obledex.app.feature.groups.ui.main.bloc

// Runs the callback only when the current state is Loaded; otherwise yields null.
private class ObserveSixUpdateLoaded(
    private val callback: suspend GroupsState.Loaded.() -> GroupsState
) : suspend GroupsState?.() -> GroupsState? {

    override suspend fun invoke(p1: GroupsState?): GroupsState? {
        // A null or non-Loaded state yields null, so the callback only ever receives Loaded.
        val state = p1 as? GroupsState.Loaded ?: return null
        return callback(state)
    }
}
