/*
 * Coroutine body that refreshes the groups content and then clears the refreshing flag, but only
 * when the state is Loaded.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import kotlinx.coroutines.CoroutineScope

private class GroupsViewModelOnEventFour(
    private val viewModel: GroupsViewModel,
    private val prevState: GroupsState?
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // A refresh already marked as running in the earlier state is not started again.
        if ((prevState as? GroupsState.Loaded)?.refreshing == true) {
            return
        }
        viewModel.groupsContent.refresh()
        viewModel.updateState {
            (this as? GroupsState.Loaded)?.copy(refreshing = false)
        }
    }
}
