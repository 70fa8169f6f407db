/*
 * Renders one row of a lazy list of groups. The item at the given index is drawn as either a
 * public or a private group row. Both kinds receive the loaded state's actor, the shared event
 * callback and a full-width, item-animated modifier built from the lazy item scope.
 */
package com.obledex.app.feature.groups.ui.main.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.core.business.group.PublicGroupType
import com.obledex.app.core.business.group.isPublic
import com.obledex.app.core.business.group.publicGroupType
import com.obledex.app.feature.groups.domain.models.GroupItem
import com.obledex.app.feature.groups.ui.main.bloc.GroupsState

private class GroupsItemsGroupContent<E>(
    private val items: List<GroupItem>,
    private val state: GroupsState.Loaded,
    private val onEvent: (E) -> Unit
) : @Composable (LazyItemScope.(Int) -> Unit) {
        @Composable
        override fun invoke(scope: LazyItemScope, index: Int) {
            // The index must lie within items, so this list must match the one the lazy list was
            // sized from, or the get throws.
            val item = items[index]

            // The branch is chosen by the group's isPublic flag, and any public group other than
            // the lobby is passed a count of 0.
            if (item.group.isPublic) {
                // Only the lobby shows the online player count.
                PublicGroupItem(
                    state.actor,
                    item,
                    if (item.group.publicGroupType == PublicGroupType.Lobby) state.onlineCount else 0,
                    onEvent,
                    with(scope) { Modifier.animateItem().fillMaxWidth() }
                )
            } else {
                // The match offer is looked up by group key, so a group without an entry in
                // groupMatchOffers gets null, and the online status is read from LocalOnlineStatus
                // during composition.
                PrivateGroupItem(
                    state.actor,
                    item,
                    state.groupMatchOffers[item.group.key],
                    onEvent,
                    LocalOnlineStatus.current.value,
                    with(scope) { Modifier.animateItem().fillMaxWidth() }
                )
            }
        }
    }
