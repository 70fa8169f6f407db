/*
 * Holds three fixed composable row bodies for tournament menu entries. Each is built once in this
 * object, so every use shares the same lambda instance. Each body draws inside a RowScope, so its
 * children lay out left to right.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obledex.app.feature.events.R

internal object ComposableSingletonsTournamentFooterKt {
    /**
     * The AI entry has a bold label followed by a second label indented 20 dp, and it has no icon,
     * unlike the other two entries.
     */
    @JvmField
    var lambda1750573466: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(id = R.string.tournament_menu_ai),
            fontWeight = FontWeight.Bold
        )
        Text(
            text = stringResource(id = R.string.tournament_menu_play_with_ai),
            modifier = Modifier.padding(start = 20.dp)
        )
    }

    /**
     * The copy-link entry shows a card icon, which is decorative because its content description
     * is null, with the label 20 dp to its right.
     */
    @JvmField
    var lambda444035075: @Composable (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_card),
            contentDescription = null
        )
        Text(
            text = stringResource(id = R.string.tournament_menu_copy_link),
            modifier = Modifier.padding(start = 20.dp)
        )
    }

    /**
     * The game-manual entry shows a help icon and uses the same layout as the copy-link entry.
     */
    @JvmField
    var lambda521527742: @Composable (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_help),
            contentDescription = null
        )
        Text(
            text = stringResource(id = R.string.tournament_menu_game_manual),
            modifier = Modifier.padding(start = 20.dp)
        )
    }
}
