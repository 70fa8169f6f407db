/*
 * Returns a copy of a loaded state with only its online count replaced.
 */
package com.obledex.app.feature.groups.ui.main.bloc

private class GroupsViewModelOnlineCountUpdate(
    private val count: Int,
) {
    operator fun invoke(
        loaded: GroupsState.Loaded,
    ): GroupsState = loaded.copy(onlineCount = count)
}
