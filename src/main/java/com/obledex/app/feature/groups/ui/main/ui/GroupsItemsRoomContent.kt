/*
 * Renders one lazy-list row as a public room, handing the room at the given index to the
 * PublicRoom composable along with the navigator and coroutine scope.
 */
package com.obledex.app.feature.groups.ui.main.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.feature.groups.domain.models.PublicRoom
import com.obledex.app.feature.groups.ui.publicrooms.PublicRoom
import kotlinx.coroutines.CoroutineScope

private class GroupsItemsRoomContent(
    private val items: List<PublicRoom>,
    private val navigator: EloNavigation,
    private val coroutineScope: CoroutineScope
) : @Composable (LazyItemScope.(Int) -> Unit) {
        @Composable
        override fun invoke(scope: LazyItemScope, index: Int) {
            // The index must fall within items, or the list get throws.
            val item = items[index]

            PublicRoom(
                item,
                navigator,
                coroutineScope
            )
        }
    }
