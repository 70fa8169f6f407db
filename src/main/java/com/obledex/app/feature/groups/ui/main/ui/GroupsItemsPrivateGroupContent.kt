/*
 * Renders one lazy-list row as a private group item, using the item at the given index with the
 * loaded state's actor and the shared event callback.
 */
package com.obledex.app.feature.groups.ui.main.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.feature.groups.domain.models.GroupItem
import com.obledex.app.feature.groups.ui.main.bloc.GroupsState

private class GroupsItemsPrivateGroupContent<E>(
    private val items: List<GroupItem>,
    private val state: GroupsState.Loaded,
    private val onEvent: (E) -> Unit
) : @Composable (LazyItemScope.(Int) -> Unit) {
        @Composable
        override fun invoke(scope: LazyItemScope, index: Int) {
            val item = items[index]

            // Unlike the mixed group row, this never looks up a match offer and always passes
            // null, while the online status still comes from LocalOnlineStatus.
            PrivateGroupItem(
                state.actor,
                item,
                null,
                onEvent,
                LocalOnlineStatus.current.value,
                with(scope) { Modifier.animateItem().fillMaxWidth() }
            )
        }
    }
