/*
 * Holds three fixed composable lambdas as object fields: one BoxScope icon and two RowScope bodies
 * that each place an icon followed by a text label. Icons come from the assets module's R imported
 * above, while labels come from the events feature's string resources. Those label ids are
 * therefore written fully qualified, so be careful not to mix up the two R classes when editing.
 * No state is shared, and each lambda reads its resources only when it is composed.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.ui.assets.R

/**
 * The footer's "more" icon and the contents of its dropdown menu items.
 */
object ComposableSingletonsDailyPuzzleFooter {
    /**
     * Same 18 dp size and null description as the day page's chat icon.
     */
    @JvmField
    val `lambda--1324285553`: @Composable (BoxScope.() -> Unit) = { Icon(
        painter = painterResource(id = R.drawable.icon_more),
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    ) }

    /**
     * The help icon keeps its default size, and the 20 dp start padding on the text puts the gap
     * between icon and label inside the row.
     */
    @JvmField
    val `lambda--27296066`: @Composable (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(id = R.drawable.icon_help),
            contentDescription = null
        )
        Text(
            text = stringResource(
                id = com.obledex.app.feature.events.R.string.tournament_menu_game_manual
            ),
            modifier = Modifier.padding(start = 20.dp)
        )
    }

    /**
     * Laid out exactly like the game-manual item, with a card icon and the copy-link label, so
     * spacing changes should be made to both.
     */
    @JvmField
    val `lambda--1284731289`: @Composable (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(id = R.drawable.icon_card),
            contentDescription = null
        )
        Text(
            text = stringResource(
                id = com.obledex.app.feature.events.R.string.tournament_menu_copy_link
            ),
            modifier = Modifier.padding(start = 20.dp)
        )
    }
}
