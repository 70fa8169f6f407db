/*
 * Renders the group's game-constraint settings row in a lazy list, and picks its form from whether
 * the loaded state holds a room game. With no game, it shows a link row that sends
 * Event.ChangeRoomGame. With a game, it shows a row naming that game with a close icon, and a
 * click sends Event.RemoveRoomGame. Only events are emitted; the state is not changed here.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.settings.AbstractSettingsItem
import com.obledex.app.compose.ui.settings.LinkItem
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.Event
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.State.Loaded

internal class GameConstraintItem(
    private val state: Loaded,
    private val onEvent: (Event) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // Copied to a local so the null check and the later read of roomGame.name use the same
        // value.
        val roomGame = state.roomGame
        if (roomGame == null) {
            LinkItem(
                label = stringResource(R.string.group_settings_constrain_game),
                onClick = remember(onEvent) {
                    {
                        onEvent(Event.ChangeRoomGame)
                    }
                }
            )
        } else {
            AbstractSettingsItem(
                label = stringResource(R.string.group_settings_remove_game_constraint, roomGame.name),
                onClick = remember(onEvent) {
                    {
                        onEvent(Event.RemoveRoomGame)
                    }
                }
            ) {
                Icon(
                    painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_close),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
        }
    }
}
