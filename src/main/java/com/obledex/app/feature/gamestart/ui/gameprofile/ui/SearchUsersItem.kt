/*
 * Builds the row that opens a search for a specific player on top of DefaultGameProfileItem. Its
 * slots hold a forward arrow as the action, a bordered search-person icon, and a headline with an
 * info caption. Unlike RandomOpponent, it takes no selected state, game package or startable, and
 * it forwards only onSelectedChange. It passes null as selectedIndicator rather than an empty
 * lambda.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloIcons
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.gamestart.R

@Composable
fun SearchUsersItem(
    modifier: Modifier = Modifier,
    onSelectedChange: (Boolean) -> Unit
) {
    DefaultGameProfileItem(
        onSelectedChange = onSelectedChange,
        action = {
            Box(modifier = Modifier
                .height(32.dp)
                .padding(horizontal = 8.dp)) {
                // The description is null, so accessibility services skip the arrow and rely on
                // the headline text.
                Icon(imageVector = EloIcons.arrowForward, contentDescription = null, tint = EloTheme.colors.primaryDarkColor
                    , modifier = Modifier
                        .fillMaxHeight()
                        .width(32.dp))
            }
        },
        icon = { _, _ -> RandomOpponentBorderIcon(icon = EloIcons.searchPerson, iconSize = 16.dp) },
        selectedIndicator = null,
        content = {
            Text(
                text = stringResource(R.string.search_specific_player_headline),
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.subtitle1
            )
            Text(
                text = stringResource(id = R.string.search_specific_player_info),
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.caption
            )
        },
        modifier = modifier,
    )
}
